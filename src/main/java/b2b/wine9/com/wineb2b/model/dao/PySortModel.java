/*
 * Sort entry whose letter is fixed at construction and has no setter, while the word is set and
 * changed freely.
 */
package b2b.wine9.com.wineb2b.model.dao;

public class PySortModel {

	private String word;
	private String sortLetters; //显示数据拼音的首字母

	public PySortModel(String letter){
		sortLetters=letter;
	}
	public String getWord() {
		return word;
	}
	public void setWord(String word) {
		this.word = word;
	}
	public String getSortLetters() {
		return sortLetters;
	}

}
