package cdsstub;

/**
 * Test access to state of the CDS stand-in that no CDS command can set.
 */
public final class CdsTestAccess {

	private CdsTestAccess() {
	}

	/** Sets a stored card's MMYY expiry; a past one stands for a card whose month has since passed. */
	public static void setCardExpiry(String cardId, String mmyy) {
		CdsServer.startDefault().cards.get(cardId).expiry = mmyy;
	}
}
