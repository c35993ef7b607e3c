package in.verse.mpayment.enums;

/**
 * Stand-in for the iPayy SDK's discount kinds.
 */
public enum DiscountType {
	AMOUNT
}
