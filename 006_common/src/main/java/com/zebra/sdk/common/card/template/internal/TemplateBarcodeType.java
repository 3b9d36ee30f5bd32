/*
 * Lists the barcode kinds a template's code attribute may name, in lowercase.
 */
package com.zebra.sdk.common.card.template.internal;

public enum TemplateBarcodeType {
	code39,
	code128,
	code128a,
	code128b,
	code128c,
	ean8,
	ean13,
	pdf417,
	qrcode
}
