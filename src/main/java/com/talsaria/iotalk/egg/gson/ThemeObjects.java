/*
 * Models the theme catalogue reply for Gson in three levels: the reply's data list, each data
 * entry's products, and each product's per-platform downloads. A caller reaches a theme file by
 * walking data, then products, then os, checking each list for null and size on the way.
 */
package com.talsaria.iotalk.egg.gson;

import java.util.List;

/**
 * Gson form of the theme list reply; os[3] is the Android download.
 */
public class ThemeObjects {

    private StatusEntity status;
    private List<DataEntity> data;

    public StatusEntity getStatus() {
        return status;
    }

    public List<DataEntity> getData() {
        return data;
    }

    public static class DataEntity {

        private List<ProductsEntity> products;

        public List<ProductsEntity> getProducts() {
            return products;
        }

        public static class ProductsEntity {

            private String name;
            private String preview_image;
            private List<OsEntity> os;

            public String getName() {
                return name;
            }

            public String getPreview_image() {
                return preview_image;
            }

            public List<OsEntity> getOs() {
                return os;
            }

            /**
             * Only the download address of each platform is kept. Which platform an entry belongs
             * to is given by its place in the os list, not by any field.
             */
            public static class OsEntity {

                private String download_url;

                public String getDownload_url() {
                    return download_url;
                }
            }
        }
    }
}
