/*
 * Single no-argument callback contract; implementers decide what onNextClicked does.
 */
package dalsafen.listeners;

public interface onNextClickListener {
    public void onNextClicked();
}
