/*
 * Goods list request with one constructor per search mode: keyword, activity, style and price,
 * coupon, or category and style. Each adds its filter first. The keyword, style and category modes
 * then call sort(), which adds the page and both sort orders.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/goods/goods_list", builder = CommonParamsBuilder.class)
public class GetGoodListParams extends RequestParams {
    /**
     * One constructor per filter; sorts are -1 none, 0 ascending, 1 descending.
     */
    public GetGoodListParams(String keyWord, int page, int priceSort, int saleSort) {
        addParameter("KeyWord", keyWord);
        sort(page, priceSort, saleSort);
    }

    /**
     * Activity mode sends no sort fields, only the activity string and the page.
     */
    public GetGoodListParams(String activityId, int page) {
        addParameter("ActivityType", activityId);
        addParameter("Page", page);
    }

    public GetGoodListParams(int style, int price, int page, int priceSort, int saleSort) {
        addParameter("Style", style);
        addParameter("Price", price);
        sort(page, priceSort, saleSort);
    }

    /**
     * Coupon mode is also unsorted. Its signature differs from the activity mode only in the type
     * of the first argument, so passing an int or a String picks different filters.
     */
    public GetGoodListParams(int ticket, int page) {
        addParameter("CouponId", ticket);
        addParameter("Page", page);
    }

    /**
     * Category mode sends the category id and the style id string, then the page and sorts through
     * sort().
     */
    public GetGoodListParams(int categoryId, int page, String styleId, int priceSort, int saleSort) {
        addParameter("CategoryId", categoryId);
        addParameter("StyleId", styleId);
        sort(page, priceSort, saleSort);
    }

    /**
     * Adds the page with both sorts. For example, page 2 sorted by price descending with no sale
     * sort sends Page=2, PriceSort=1, SaleSort=-1.
     */
    private void sort(int page, int priceSort, int saleSort) {
        addParameter("Page", page);
        addParameter("PriceSort", priceSort);
        addParameter("SaleSort", saleSort);
    }
}
