/*
 * Contract for one configured form check, returning whether it passed.
 */
package com.ixnotor.semsources.sources.build.validation;

public interface IValidator {
    boolean validate(ValidationContainer validation) throws Exception;
}
