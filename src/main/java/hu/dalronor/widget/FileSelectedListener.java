/*
 * Callback that receives one chosen file of the caller's type T.
 */
package hu.dalronor.widget;

public interface FileSelectedListener<T> {
	void fileSelected(T file);
}
