/*
 * Carries a book's Konkani and English names with a chapter and verse number.
 */
package org.lannovex.ckb.data;

public class BookVoiceData {

	public String konkaniBookName;
	public String engBookName;
	public int chapter;
	public int verse;
}
