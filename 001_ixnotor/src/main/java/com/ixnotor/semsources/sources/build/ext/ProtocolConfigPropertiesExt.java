/*
 * Adds lookup and consistency checks to the protocol configuration root type, on top of the
 * generated implementation that holds the protocol fields, overrides and properties. One method
 * tests whether any property names a given field as its depends-on value. Another rejects
 * validation error codes that repeat across properties. A third finds the value of an override by
 * its constant.
 */
package com.ixnotor.semsources.sources.build.ext;

import com.ixnotor.semsources.sources.build.gen.OverrideType;
import com.ixnotor.semsources.sources.build.gen.OverridesTypeEnum;
import com.ixnotor.semsources.sources.build.gen.PropertyType;
import com.ixnotor.semsources.sources.build.gen.ValidationType;
import com.ixnotor.semsources.sources.build.gen.impl.ProtocolConfigPropertiesTypeImpl;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ProtocolConfigPropertiesExt extends ProtocolConfigPropertiesTypeImpl {

    /**
     * Holds every depends-on value of the property list. It is built on the first lookup and never
     * rebuilt, so properties added later are not seen.
     */
    private Set<String> dependsOnMap = null;

    public boolean isPropertyTheTargetOfDependsOn(String targetFieldCandidate) {

        if (this.dependsOnMap == null) {
            this.dependsOnMap = new HashSet<String>();

            for (PropertyType p : (List<PropertyType>) getPropertyList()) {
                dependsOnMap.add(p.getDependsOn());
            }
        }

        return dependsOnMap.contains(targetFieldCandidate);

    }

    /**
     * Checks that no error code is used by more than one validation.
     *
     * @throws Exception if an error code is used multiple times
     */
    public void validateErrorCodeCollisions() throws Exception {
        Set<Integer> errorCodes = new HashSet<Integer>();
        for (PropertyType p : (List<PropertyType>) this.getPropertyList()) {
            for (ValidationType validation : (List<ValidationType>) p.getValidationList()) {
                // Codes are checked across all properties, so two validations with code 7 on
                // different properties still throw when the second one is met.
                if (errorCodes.contains(validation.getErrorCode()))  {
                    throw new Exception("error code " + validation.getErrorCode() + " used multiple times");
                }
                errorCodes.add(validation.getErrorCode());
            }
        }
    }

    public String getOverrideValue(OverridesTypeEnum override) {
        for (OverrideType ot : (List<OverrideType>) this.getOverrideList()) {
            // Matches by identity, because the enum's equals is Object's and each constant is a
            // single instance.
            if (ot.getName().equals(override)) {
                return ot.getValue();
            }
        }

        return null;
    }
}
