/*
 * Builds a RequestObject for the sticker catalogue or for a sticker order and passes it to the
 * inherited send. The HTTP method therefore follows from which parameter setter is used.
 */
package com.talsaria.iotalk.egg.httpservices;

import com.talsaria.iotalk.egg.constants.EndpointInfo;
import com.talsaria.iotalk.egg.utils.SharedInfo;

/**
 * An HTTP client service class that performs the sticker shop related HTTP requests.
 */
public class StickerShopHttpService extends HTTPService {

    // Obtain stickers
    public void getStickerShop(String access_token, String app_id, String apiKey) {
        RequestObject req = new RequestObject(EndpointInfo.API_STICKER, "API: Get Sticker");
        // Only query parameters are set, so the request stays GET.
        req.setGetParams(
                "apiKey", apiKey,
                "access_token", access_token,
                "app_id", app_id
        );
        send(req);
    }

    public void addOrder(String accessToken, String campusGroupId, String productType,
                         String productId, String name, String price, String currency, String metaData) {

        RequestObject req = new RequestObject(EndpointInfo.API_CAMPUS_STICKER_ADD_ORDER, "API: Add Order Sticker");
        // Setting form parameters makes the request a POST. The API key comes from SharedInfo
        // rather than the caller, and format is always json.
        req.setPostParams(
                "access_token", accessToken,
                "apiKey", SharedInfo.API_KEY_CAMPUS,
                "campus_group_id", campusGroupId,
                "product_type", productType,
                "product_id", productId,
                "name", name,
                "price", price,
                "currency", currency,
                "meta_data", metaData,
                "format", "json"
        );
        send(req);
    }
}
