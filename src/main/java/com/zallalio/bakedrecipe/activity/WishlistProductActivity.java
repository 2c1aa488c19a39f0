package com.zallalio.bakedrecipe.activity;

/**
 * The recipes in the wishlist of the user in USERNAME.
 */
public class WishlistProductActivity extends ListingProductActivity {

    @Override
    protected String queryKey() {
        // Lists the user's wishlist instead of the user's own recipes.
        return "wishlistOf";
    }
}
