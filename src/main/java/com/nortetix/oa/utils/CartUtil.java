/*
 * Keeps a shopping cart as one string in the app preferences under "cart-content", parsing it into
 * CartItem lists and writing lists back. Each method that changes the cart reads and parses the
 * stored string, edits the list, then rewrites the whole string, so no cart state is held in
 * memory between calls. Parsed items carry only a product ID, quantity and remark.
 */
package com.nortetix.oa.utils;

import android.content.Context;

import com.nortetix.oa.NorteTixApplication;
import com.nortetix.oa.model.CartItem;
import com.nortetix.oa.model.Product;

import java.util.ArrayList;

public class CartUtil {
	// Cart is stored as "productId-quantity-remark," entries
	private static ArrayList<CartItem> parseFromString(String cart) {
		ArrayList<CartItem> items = new ArrayList<CartItem>();
		String[] arrProducts = cart.split(",");
		for(String strProduct : arrProducts) {
			// Skips empty segments; an empty cart splits into a single empty string.
			if(!strProduct.isEmpty()) {
				// Limit 3 keeps a trailing empty remark, so "5-2-" yields three fields, and a remark
				// keeps its own "-".
				String[] infos = strProduct.split("-", 3);
				// Entries without three fields are dropped; a non-numeric ID or quantity makes
				// parseInt throw.
				if(infos.length == 3) {
					int id = Integer.parseInt(infos[0]);
					int q = Integer.parseInt(infos[1]);
					String remark = infos[2];
					Product p = new Product();
					p.setProductID(id);
					items.add(new CartItem(p, q, remark));
				}
			}
		}
		return items;
	}
	
	
	
	public static ArrayList<CartItem> getCartItems(Context c) {
		String cart = NorteTixApplication.readFromPreferences(c, "cart-content", "");
		return parseFromString(cart);
	}
	
	private static void writeToString(Context c, ArrayList<CartItem> items) {
		String cart = "";
		for(CartItem item : items) {
			// Product 5, quantity 2 and remark "x" give "5-2-x,".
			cart += item.getProduct().getProductID() + "-" + item.getQuantity() + "-" + item.getRemark() + ",";
		}
		NorteTixApplication.saveToPreferences(c, "cart-content", cart);
	}
	
	public static void addCartItem(Context c, CartItem newItem) {
		// A zero quantity leaves the stored cart untouched.
		if(newItem.getQuantity() != 0) {		
			String cart = NorteTixApplication.readFromPreferences(c, "cart-content", "");
			ArrayList<CartItem> items = parseFromString(cart);
			boolean found = false;
			for(CartItem item : items) {
				
				// Items match by product ID: with 5-2 stored, adding product 5 with quantity 3
				// stores 5-5, and the new item's product and remark replace the old ones.
				if(item.getProduct().getProductID() == newItem.getProduct().getProductID()) {
					found = true;
					item.setQuantity(item.getQuantity() + newItem.getQuantity());
					item.setProduct(newItem.getProduct());
					item.setRemark(newItem.getRemark());
				}
			}
			if(!found) {
				items.add(newItem);
			}
			
			writeToString(c, items);
		}		
	}
	
	/**
	 * Only sets quantities of products already in the cart; products not in the cart are not
	 * added.
	 */
	public static void updateCartItemQuantity(Context c, ArrayList<CartItem> items) {
		String cart = NorteTixApplication.readFromPreferences(c, "cart-content", "");
		ArrayList<CartItem> cartItems = parseFromString(cart);
		for(CartItem ct : cartItems) {
			for(CartItem i : items) {
				if(ct.getProduct().getProductID() == i.getProduct().getProductID()) {
					ct.setQuantity(i.getQuantity());
				}
			}
		}
		
		writeToString(c, cartItems);
	}
	
	public static void clearCart(Context c) {
		NorteTixApplication.saveToPreferences(c, "cart-content", "");
	}
	
	public static void removeItem(Context c, CartItem item) {
		String cart = NorteTixApplication.readFromPreferences(c, "cart-content", "");
		ArrayList<CartItem> items = parseFromString(cart);
		int idx = -1;
		// Keeps the last matching index, so at most one entry is removed.
		for(int i = 0; i < items.size(); i++) {
			if(items.get(i).getProduct().getProductID() == item.getProduct().getProductID()) {
				idx = i;
			}
		}
		
		if(idx > -1) {
			items.remove(idx);
		}
		
		// The cart is rewritten even when no item matched.
		writeToString(c, items);
	}
	
	public static String getCartItemProductIdSplitByComma(Context c) {
		String cart = NorteTixApplication.readFromPreferences(c, "cart-content", "");
		ArrayList<CartItem> items = parseFromString(cart);
		if(items.size() > 0) {
			String ids = "";
			for(CartItem item : items) {
				ids += item.getProduct().getProductID() + ",";
			}
			
			// Drops the trailing comma: IDs 5 and 7 give "5,7".
			return ids.substring(0, ids.length() - 1);
		} else {
			return "";
		}
	}
}
