package cynelia.com.occasio.api.retrofit.requests;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * What a payment order tells the API about its provider, and what the API answers for a payment it
 * has authorised.
 */
public final class APIAuthorizePaymentRequest
{
    private APIAuthorizePaymentRequest()
    {
    }

    /**
     * The order's "integration": the provider's name and its own parameters.
     */
    public interface IntegrationParameters
    {
        String getPaymentProvider();

        String getPaymentProviderName();

        JSONObject getAsJson();
    }

    public static class PaymentResponse implements Serializable
    {
        private final String token;
        private final String collectionReference;

        public PaymentResponse(String token, String collectionReference)
        {
            this.token = token;
            this.collectionReference = collectionReference;
        }

        public String getToken()
        {
            return token;
        }

        public String getCollectionReference()
        {
            return collectionReference;
        }
    }
}
