/*
 * Stand-in for Google Play Billing (not served, and a billing service is not rebuilt here): it
 * answers unpaid. No purchase is owned, the product details that are asked for are given, and a
 * purchase flow never pays.
 */
package com.android.billingclient.api;

import java.util.List;

public class QueryProductDetailsParams {
    final List<Product> mProducts;

    private QueryProductDetailsParams(List<Product> products) {
        mProducts = products;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private List<Product> mProducts;

        public Builder setProductList(List<Product> products) {
            mProducts = products;
            return this;
        }

        public QueryProductDetailsParams build() {
            return new QueryProductDetailsParams(mProducts);
        }
    }

    public static class Product {
        final String mProductId;

        private Product(String productId) {
            mProductId = productId;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static class Builder {
            private String mProductId;

            public Builder setProductId(String productId) {
                mProductId = productId;
                return this;
            }

            public Builder setProductType(String productType) {
                return this;
            }

            public Product build() {
                return new Product(mProductId);
            }
        }
    }
}
