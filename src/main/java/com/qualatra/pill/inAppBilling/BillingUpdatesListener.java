/*
 * Declares no methods, so implementing it requires nothing.
 */
package com.qualatra.pill.inAppBilling;

public interface BillingUpdatesListener {
}
