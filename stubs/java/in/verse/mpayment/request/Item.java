package in.verse.mpayment.request;

import in.verse.mpayment.enums.Currency;

import java.io.Serializable;

/**
 * Stand-in for the iPayy SDK's request item.
 */
public class Item implements Serializable {

	private final ItemDetail itemDetail;
	private final Currency currency;

	public Item(ItemDetail itemDetail, Currency currency) {
		this.itemDetail = itemDetail;
		this.currency = currency;
	}

	public ItemDetail getItemDetail() {
		return itemDetail;
	}
}
