/*
 * Turns the next RNA data block in a stream into a parsed object. createDataBlock reads a block
 * header from the cursor: a type value, then a body length, each as an unsigned int. It resolves
 * the type through RNADataBlockType.lookup and uses a switch on that constant to pick a concrete
 * IRNADataBlock class. It then gives that instance the length and lets it read its own body from
 * the same cursor. The cursor must therefore be positioned at the start of a block header when the
 * method is called. The class keeps no state between calls.
 */
package com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.EstreamerVersionSupportException;
import com.ixnotor.semsources.sources.estreamer.exception.RNADataBlockTypeNotSupportedException;

/**
 * The RNADataBlockFactory is used to generate an instance of an RNA Data Block
 * implementation.
 */
public class RNADataBlockFactory {
    /**
     * Create a single {@code IRNADataBlock} from the provided data stream.
     * @param cursor The data stream.
     * @return An implementation of {@code IRNADataBlock} that was created from the data.
     * @throws Exception
     */
    public static IRNADataBlock createDataBlock(DataStreamCursor cursor)
            throws RNADataBlockTypeNotSupportedException, Exception {

        // Stays null until a switch case assigns a concrete block; cases that throw never reach
        // the parsing steps below.
        IRNADataBlock newDataBlock = null;
        // The body length as declared in the header, not counting the type and length fields
        // themselves.
        long length = 0;
        // The raw type code from the header, held in a long so that unsigned 32-bit values above
        // Integer.MAX_VALUE are not misread as negative.
        long typeValue = 0;

        // Read in the type and length of the next data block.
        typeValue = cursor.readUnsignedInt();
        // The length must be read right after the type, because the header lays them out in that
        // order. Both fields are already consumed when either exception below is thrown, so on
        // failure the cursor is left at the start of the block body.
        length = cursor.readUnsignedInt();

        // An enum constant rather than the raw number, so the switch below can dispatch by name.
        RNADataBlockType type;

        // lookup signals an unknown code with IllegalArgumentException, and this block turns that
        // into a version-support error. For example, the value 2 has no constant, because the
        // codes jump from 1 to 3, so it ends here. The value 40 is known, so it gets past this
        // point and then fails in the switch as a legacy type.
        try {
            // The long typeValue is autoboxed to the Long that lookup takes.
            type = RNADataBlockType.lookup(typeValue);
        } catch (IllegalArgumentException iae) {

            // the type value is not known to the enum
            throw new EstreamerVersionSupportException();
        }

        // Generate a parser for the new data block
        switch (type) {
            // Each supported constant maps to exactly one new, empty block object. Parsing happens
            // only after the switch, so every case does nothing but construct.
            case ATTRIBUTE_ADDRESS:
                newDataBlock = new AttributeAddressDataBlock();
                break;
            case ATTRIBUTE_DEFINITION:
                newDataBlock = new AttributeDefinitionDataBlock();
                break;
            // Known but unsupported codes are rejected here with the constant attached to the
            // exception. This separates them from codes the enum does not know at all, which fail
            // earlier with a different exception.
            case ATTRIBUTE_DEFINITION_LEGACY:
                throw new RNADataBlockTypeNotSupportedException(type);
            case ATTRIBUTE_LIST_ITEM:
                newDataBlock = new AttributeListItemDataBlock();
                break;
            case ATTRIBUTE_SPECIFICATION:
                newDataBlock = new AttributeSpecificationDataBlock();
                break;
            case ATTRIBUTE_VALUE:
                newDataBlock = new AttributeValueDataBlock();
                break;
            case BLOB:
                newDataBlock = new BLOBDataBlock();
                break;
            case CLIENT_APPLICATION_LEGACY:
                throw new RNADataBlockTypeNotSupportedException(type);
            case FIX_LIST:
                newDataBlock = new FixListDataBlock();
                break;
            case FLOW_CHUNK:
                newDataBlock = new FlowChunkDataBlock();
                break;
            case FLOW_DATA_2_0_LEGACY:
                throw new RNADataBlockTypeNotSupportedException(type);
            case FLOW_DATA_3_0_LEGACY:
                throw new RNADataBlockTypeNotSupportedException(type);
            case FLOW_DATA_3_5_LEGACY:
                throw new RNADataBlockTypeNotSupportedException(type);
            case FLOW_LEGACY:
                throw new RNADataBlockTypeNotSupportedException(type);
            case FLOW_STATISTICS:
                newDataBlock = new FlowStatisticsDataBlock();
                break;
            case FULL_HOST_PROFILE:
                newDataBlock = new FullHostProfileDataBlock();
                break;
            case FULL_HOST_SERVICE:
                // The mapping is set per constant and does not follow name similarity. Here
                // FULL_HOST_SERVICE builds a FullServiceDataBlock. Likewise INTEGER_DATA builds an
                // Integer32DataBlock, VULNERABILITY a VulnerabilityReferenceDataBlock, and
                // VULNERABILITY_LIST a HostVulnerabilityDataBlock.
                newDataBlock = new FullServiceDataBlock();
                break;
            case FULL_HOST_SERVICE_LEGACY:
                throw new RNADataBlockTypeNotSupportedException(type);
            case FULL_SERVICE_SUBTYPE:
                newDataBlock = new FullServiceSubtypeDataBlock();
                break;
            case GENERIC_LIST:
                newDataBlock = new GenericListDataBlock();
                break;
            case GENERIC_SCAN_RESULTS:
                newDataBlock = new GenericScanResultsDataBlock();
                break;
            case HOST_CLIENT_APPLICATION:
                newDataBlock = new HostClientApplicationDataBlock();
                break;
            case HOST_PROFILE_1_0_1_LEGACY:
                throw new RNADataBlockTypeNotSupportedException(type);
            case HOST_PROFILE_1_0_LEGACY:
                throw new RNADataBlockTypeNotSupportedException(type);
            case HOST_PROFILE_3_0_LEGACY:
                throw new RNADataBlockTypeNotSupportedException(type);
            case HOST_PROFILE:
                newDataBlock = new HostProfileDataBlock();
                break;
            case HOST_PROFILE_VERSION_2_0_LEGACY:
                throw new RNADataBlockTypeNotSupportedException(type);
            case HOST_SERVICE:
                newDataBlock = new HostServiceDataBlock();
                break;
            case HOST_SERVICE_LEGACY:
                throw new RNADataBlockTypeNotSupportedException(type);
            case IDS_IMPACT_ALERT:
                // For example, a header whose type is 20 resolves to IDS_IMPACT_ALERT and builds
                // this block. Its body is then parsed below using the length from the same header.
                newDataBlock = new IntrusionImpactAlertDataBlock();
                break;
            case INTEGER_DATA:
                newDataBlock = new Integer32DataBlock();
                break;
            case IP_ADDRESS_SPECIFICATION:
                newDataBlock = new AddressSpecificationDataBlock();
                break;
            case IP_RANGE_SPECIFICATION:
                newDataBlock = new IPRangeSpecificationDataBlock();
                break;
            case LIST:
                newDataBlock = new ListDataBlock();
                break;
            case MAC_ADDRESS:
                newDataBlock = new MACAddressDataBlock();
                break;
            case MAC_ADDRESS_SPECIFICATION:
                newDataBlock = new MACAddressSpecificationDataBlock();
                break;
            case OPERATING_SYSTEM:
                newDataBlock = new OperatingSystemDataBlock();
                break;
            case OS_1_1_LEGACY:
                throw new RNADataBlockTypeNotSupportedException(type);
            case OS_LEGACY:
                throw new RNADataBlockTypeNotSupportedException(type);
            case POLICY_ENGINE_CONTROL_MESSAGE:
                newDataBlock = new PolicyEngineControlMessageDataBlock();
                break;
            case POLICY_EVENT:
                newDataBlock = new PolicyEventDataBlock();
                break;
            case POLICY_VIOLATION_3_2_LEGACY:
                throw new RNADataBlockTypeNotSupportedException(type);
            case POLICY_VIOLATION_4_0_LEGACY:
                throw new RNADataBlockTypeNotSupportedException(type);
            case PROTOCOL:
                newDataBlock = new ProtocolDataBlock();
                break;
            case SCAN_RESULT:
                newDataBlock = new ScanResultsDataBlock();
                break;
            case SCAN_RESULT_LEGACY:
                throw new RNADataBlockTypeNotSupportedException(type);
            case SCAN_VULNERABILITY:
                newDataBlock = new ScanVulnerabilityDataBlock();
                break;
            case SERVICE_BANNER:
                newDataBlock = new ServiceBannerDataBlock();
                break;
            case SERVICE_LEGACY:
                throw new RNADataBlockTypeNotSupportedException(type);
            case SERVICE_SUBTYPE:
                newDataBlock = new ServiceSubtypeDataBlock();
                break;
            case STRING:
                newDataBlock = new StringDataBlock();
                break;
            case STRING_INFORMATION:
                newDataBlock = new StringInformationDataBlock();
                break;
            case USER_ACCOUNT_UPDATE_MESSAGE:
                newDataBlock = new UserAccountUpdateMessageDataBlock();
                break;
            case USER_ATTRIBUTE_VALUE:
                newDataBlock = new UserAttributeValueDataBlock();
                break;
            case USER_ATTRIBUTE_VALUE_LEGACY:
                throw new RNADataBlockTypeNotSupportedException(type);
            case USER_CHANGE_VULNERABILITY_LEGACY:
                throw new RNADataBlockTypeNotSupportedException(type);
            case USER_CLIENT_APPLICATION:
                newDataBlock = new UserClientApplicationDataBlock();
                break;
            case USER_CLIENT_APPLICATION_LIST:
                newDataBlock = new UserClientApplicationListDataBlock();
                break;
            case USER_CRITICALITY:
                // USER_CRITICALITY (81) builds the criticality-change block, while code 28,
                // USER_CRITICALITY_CHANGE_LEGACY, is rejected above.
                newDataBlock = new UserCriticalityChangeDataBlock();
                break;
            case USER_CRITICALITY_CHANGE_LEGACY:
                throw new RNADataBlockTypeNotSupportedException(type);
            case USER_HOSTS:
                newDataBlock = new UserHostsDataBlock();
                break;
            case USER_HOST_DELETION_LEGACY:
                throw new RNADataBlockTypeNotSupportedException(type);
            case USER_VULNERABILITY_CHANGE:
                newDataBlock = new UserVulnerabilityChangeDataBlock();
                break;
            case USER_INFORMATION:
                newDataBlock = new UserInformationDataBlock();
                break;
            case USER_INFORMATION_LOGIN:
                newDataBlock = new UserLoginInformationDataBlock();
                break;
            case USER_IP_LEGACY:
                throw new RNADataBlockTypeNotSupportedException(type);
            case USER_PRODUCT:
                newDataBlock = new UserProductDataBlock();
                break;
            case USER_PROTOCOL:
                newDataBlock = new UserProtocolDataBlock();
                break;
            case USER_PROTOCOL_LIST:
                newDataBlock = new UserProtocolListDataBlock();
                break;
            case USER_PROTOCOL_LIST_LEGACY:
                throw new RNADataBlockTypeNotSupportedException(type);
            case USER_SERVICE:
                newDataBlock = new UserServiceDataBlock();
                break;
            case USER_SERVICE_DELETION_LEGACY:
                throw new RNADataBlockTypeNotSupportedException(type);
            case USER_SERVICE_LEGACY:
                throw new RNADataBlockTypeNotSupportedException(type);
            case USER_SERVICE_LIST:
                newDataBlock = new UserServiceListDataBlock();
                break;
            case USER_VULNERABILITY:
                newDataBlock = new UserVulnerabilityDataBlock();
                break;
            case USER_VULNERABILITY_CHANGE_LEGACY:
                throw new RNADataBlockTypeNotSupportedException(type);
            case USER_VULNERABILITY_LEGACY:
                throw new RNADataBlockTypeNotSupportedException(type);
            case VLAN:
                newDataBlock = new VLANDataBlock();
                break;
            case VULNERABILITY:
                // Code 8 builds the vulnerability-reference block. Code 49 (VULNERABILITY_LIST)
                // builds the host-vulnerability block two cases below.
                newDataBlock = new VulnerabilityReferenceDataBlock();
                break;
            case VULNERABILITY_LIST:
                newDataBlock = new HostVulnerabilityDataBlock();
                break;
            case OPERATING_SYSTEM_FINGERPRINT:
                newDataBlock = new OperatingSystemFingerprintDataBlock();
                break;
            case SERVICE_INFORMATION:
                newDataBlock = new ServiceInformationDataBlock();
                break;
            // Codes 89 to 92 carry version 2 in RNADataBlockType and map to separate *2 classes
            // instead of reusing the version 1 parsers for the same kinds of data.
            case HOST_SERVICE2:
                newDataBlock = new HostServiceDataBlock2();
                break;
            case FULL_HOST_SERVICE2:
                newDataBlock = new FullServiceDataBlock2();
                break;
            case HOST_PROFILE2:
                newDataBlock = new HostProfileDataBlock2();
                break;
            case FULL_HOST_PROFILE2:
                newDataBlock = new FullHostProfileDataBlock2();
                break;
            // Codes 94 to 96 are the highest codes the enum defines, and each maps to its own
            // block class.
            case IDENTITY_DATA:
                newDataBlock = new IdentityDataBlock();
                break;
            case HOST_MAC_ADDRESS:
                newDataBlock = new HostMACAddressDataBlock();
                break;
            case SECONDARY_HOST_UPDATE:
                newDataBlock = new SecondaryHostUpdateDataBlock();
                break;
        }

        // Parse the new data block
        newDataBlock.setHeaderInfo(length);
        // The header length is handed to the block before read runs, so it is already set while
        // the body is parsed from the cursor. The long that read returns is not kept here.
        newDataBlock.read(cursor);

        // The caller receives a block whose body has been read. Its concrete class depends only on
        // the type code in the header.
        return newDataBlock;

    }


}
