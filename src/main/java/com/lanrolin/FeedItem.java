/*
 * Carries one product, with optional sharer details, pricing strings and local selection and like
 * flags, and can be Java-serialized. It is built either from explicit strings or from a JSON
 * object. The JSON path reads the sharer first, then the product fields, and stops at the first
 * missing or mistyped key.
 */
package com.lanrolin;

import java.io.Serializable;

import org.json.JSONObject;

public class FeedItem implements Serializable {
    private String id;
    private String title;
    private String brand;
    private String description;
    private String link;
    private String image_link;
    private String sub_category_name;
    private String category_name;
    private String sub_sub_category;
    private String shop;
    private String sharedbyId;
    String mrp;
    String effective_price;
    String offer_price;
    private String inStock;
    private String discount;
    private boolean isSelected;
    public boolean isShared;
    private String sharedbyName;
    private int likesCount;
    private boolean isLiked;


    /**
     * Only the passed fields are set, and the price argument becomes effective_price. The image
     * link, sub-subcategory, stock, discount and sharer fields stay null, and likes stays 0.
     */
    public FeedItem(String id, String title, String description, String brand, String link, String categories, String subcategories, String shop, String offer_price, String mrp, String price) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.brand = brand;
        this.link = link;
        this.category_name = categories;
        this.sub_category_name = subcategories;
        this.shop = shop;
        this.mrp = mrp;
        this.effective_price = price;
        this.offer_price = offer_price;
    }


    public FeedItem(JSONObject object) {
        // Any exception is swallowed. Fields read before the failing key keep their values and the
        // rest stay at Java defaults (null, 0, false), so callers can receive a partly filled
        // item.
        try {
            // A "from" object marks a shared item; sharedbyName is its first and last names joined
            // with one space.
            if (object.has("from")) {
                isShared = true;
                sharedbyId = object.getJSONObject("from").getString("fb_id");
                sharedbyName = object.getJSONObject("from").getString("first_name") + " " + object.getJSONObject("from").getString("last_name");
            } else {
                isShared = false;
                sharedbyId = null;
                sharedbyName = null;
            }
            // Shared entries wrap the product in "item", while plain entries carry the product
            // fields at the top level; both are then read the same way.
            if (object.has("item")) {
                object = object.getJSONObject("item");
            }
            id = object.getString("productId");
            title = object.getString("title");
            description = object.getString("description");
            brand = object.getString("productBrand");
            link = object.getString("productUrl");
            category_name = object.getString("categories");
            sub_category_name = object.getString("subCategories");
            sub_sub_category = object.getString("subSubCategories");
            mrp = object.getString("mrp");
            // effective_price and offer_price are both read from "price", so the two getters
            // return the same value for JSON-built items.
            effective_price = object.getString("price");
            offer_price= object.getString("price");
            inStock = object.getString("inStock");
            image_link = object.getString("imageUrlStr");
            discount = object.getString("discount");
            // getInt throws on a missing or non-numeric likes value, which ends parsing at this
            // field.
            likesCount = object.getInt("likes");
            isSelected = false;
            isLiked = false;
        } catch (Exception e) {
        }
    }

    public String getBrand() {
        return brand;
    }

    public String getEffectivePrice() {
        return effective_price;
    }

    public String getOfferPrice() {
        return offer_price;
    }

    public String getMrp() {
        return mrp;
    }

    public String getId() {
        return id;
    }

    public String getimage() {
        return image_link;
    }


    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getURL() {
        return link;
    }

    public String getCategory() {
        return category_name;
    }

    public String getSubCategory() {
        return sub_category_name;
    }

    public String getSubSubCategory() {
        return sub_sub_category;
    }

    public String getInStock() {
        return inStock;
    }

    public String getDiscount() {
        return discount;
    }

    public Boolean getIsSelected() {
        return isSelected;
    }

    /**
     * Select and Deselect only flip the flag; the adapters keep their own selection bookkeeping in
     * step with it.
     */
    public void Select() {
        isSelected = true;
    }

    public void Deselect() {
        isSelected = false;
    }

    public String getSharedbyId() {
        return sharedbyId;
    }

    public String getSharedbyName() {
        return sharedbyName;
    }

    public boolean isShared() {
        return isShared;
    }

    public int getLikes() {
        return likesCount;
    }

    /**
     * like and unlike only change the local flag; likesCount is left unchanged.
     */
    public void like() {
        isLiked = true;
    }

    public void unlike() {
        isLiked = false;
    }

    public boolean isLiked() {
        return isLiked;
    }


}
