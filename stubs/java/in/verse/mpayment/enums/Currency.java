package in.verse.mpayment.enums;

/**
 * Stand-in for the iPayy SDK's currencies.
 */
public enum Currency {
	INR
}
