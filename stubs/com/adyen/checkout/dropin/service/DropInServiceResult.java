// Stand-in: the Adyen drop-in service's result: a follow-up action, an error message, or finished
// with its result code. Adyen is a billing service and its SDK is not served.
package com.adyen.checkout.dropin.service;

public abstract class DropInServiceResult {
    private DropInServiceResult() {
    }

    public static final class Action extends DropInServiceResult {
        public final com.adyen.checkout.components.model.payments.response.Action action;

        public Action(com.adyen.checkout.components.model.payments.response.Action action) {
            this.action = action;
        }
    }

    public static final class Error extends DropInServiceResult {
        public final String errorMessage;

        public Error(String errorMessage) {
            this.errorMessage = errorMessage;
        }
    }

    public static final class Finished extends DropInServiceResult {
        public final String result;

        public Finished(String result) {
            this.result = result;
        }
    }
}
