/*
 * An empty subclass, so it behaves exactly like SMSReceiver.
 */
package com.selrivik.blacklistscheduler;

public class SMSReceiverLegacy extends SMSReceiver {

}
