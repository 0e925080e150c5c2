import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the billing service, which cannot be had here. Every purchase answers unpaid
 * unless a test's own call has set paid; nothing in the game, its start or its settings sets it.
 */
final class PaymentHelper
{
    static boolean paid = false;

    private PaymentHelper() {
    }

    static boolean pay(final MIDlet midlet, final Canvas canvas, final String message, final String appId, final String productId, final String count, final int price, final boolean test) {
        return PaymentHelper.paid;
    }

    /**
     * Records a purchase with the service; there is no service here, so nothing is recorded.
     */
    static void markPaid(final String productId, final int status) {
    }
}
