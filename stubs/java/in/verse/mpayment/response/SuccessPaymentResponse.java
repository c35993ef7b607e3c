package in.verse.mpayment.response;

import in.verse.mpayment.request.Item;

import java.io.Serializable;

/**
 * Stand-in for the iPayy SDK's paid answer; the stand-in itself never gives one.
 */
public class SuccessPaymentResponse implements Serializable {

	private final Item requestedItem;
	private final long transactionId;

	public SuccessPaymentResponse(Item requestedItem, long transactionId) {
		this.requestedItem = requestedItem;
		this.transactionId = transactionId;
	}

	public Item getRequestedItem() {
		return requestedItem;
	}

	public long getTransactionId() {
		return transactionId;
	}
}
