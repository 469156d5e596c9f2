/*
 * Checks each BACS entry field and returns the unchanged input in a FieldState, marked Valid or
 * marked Invalid with that field's error string resource.
 */
package payment.bacs

import util.ValidationUtils
import validation.FieldState
import validation.Validation

object BacsFieldValidator {

    /**
     * Blank means empty or whitespace only, so "  " is rejected.
     */
    fun validateHolderName(holderName: String): FieldState<String> =
        if (holderName.isBlank()) FieldState(holderName, Validation.Invalid(R.string.bacs_holder_name_invalid))
        else FieldState(holderName, Validation.Valid)

    fun validateShopperEmail(shopperEmail: String): FieldState<String> =
        if (ValidationUtils.isEmailValid(shopperEmail)) FieldState(shopperEmail, Validation.Valid)
        else FieldState(shopperEmail, Validation.Invalid(R.string.bacs_shopper_email_invalid))

    /**
     * Only the length is checked: "1234567a" passes, "1234567" fails.
     */
    fun validateBankAccountNumber(bankAccountNumber: String): FieldState<String> =
        if (bankAccountNumber.length == 8) FieldState(bankAccountNumber, Validation.Valid)
        else FieldState(bankAccountNumber, Validation.Invalid(R.string.bacs_account_number_invalid))

    /**
     * Length alone decides: any six characters pass.
     */
    fun validateSortCode(sortCode: String): FieldState<String> =
        if (sortCode.length == 6) FieldState(sortCode, Validation.Valid)
        else FieldState(sortCode, Validation.Invalid(R.string.bacs_sort_code_invalid))
}
