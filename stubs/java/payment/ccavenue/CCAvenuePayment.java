// Stand-in for the CCAvenue payment gateway: no payment can be made here, so every payment is answered unpaid (declined).
package payment.ccavenue;

/**
 * Takes an order's payment request and answers it: always declined, with no transaction id.
 */
public class CCAvenuePayment {

    public interface PaymentListener {
        void onPaymentResult(boolean paid, String transactionId, String status);
    }

    public static void pay(String merchantId, String accessCode, String orderId, String amount,
                           String redirectUrl, String cancelUrl, PaymentListener listener) {
        listener.onPaymentResult(false, "", "Transaction Declined!");
    }
}
