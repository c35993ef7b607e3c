package in.verse.mpayment.request;

import in.verse.mpayment.enums.DiscountType;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Stand-in for the iPayy SDK's item: its id, name, price and discount.
 */
public class ItemDetail implements Serializable {

	private final String itemId;
	private final String itemName;
	private final BigDecimal price;
	private final BigDecimal discount;

	public ItemDetail(String itemId, String itemName, BigDecimal price, BigDecimal discount, DiscountType discountType) {
		this.itemId = itemId;
		this.itemName = itemName;
		this.price = price;
		this.discount = discount;
	}

	public String getItemId() {
		return itemId;
	}

	/** The price less the discount. */
	public BigDecimal getPreferredPrice() {
		return price.subtract(discount);
	}
}
