// Stand-in for Google Play Billing's QueryPurchasesParams (not served on Maven Central): the
// product type of the purchases asked (the billing stand-in sells in-app products only).
package com.android.billingclient.api;

public class QueryPurchasesParams {

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final QueryPurchasesParams params = new QueryPurchasesParams();

        /**
         * The type is ignored; every owned purchase is listed regardless.
         */
        public Builder setProductType(String productType) {
            return this;
        }

        public QueryPurchasesParams build() {
            return params;
        }
    }
}
