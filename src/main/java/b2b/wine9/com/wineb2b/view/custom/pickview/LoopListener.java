/*
 * Single-method callback through which LoopView reports the index it has settled on.
 */
package b2b.wine9.com.wineb2b.view.custom.pickview;

/**
 * 滚轮停在某一项后回调，index 为该项在列表中的位置
 */
public interface LoopListener {
    void onItemSelected(int index);
}
