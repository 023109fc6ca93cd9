/*
 * Empty base type that SwiperReader extends; it adds no behavior.
 */
package com.unionpay.mobile.android.device;

public class BaseReader {
}
