package com.zenvovex.api.items;

/**
 * The currency a lobby or fee list is given in.
 */
public final class SKCurrency {
}
