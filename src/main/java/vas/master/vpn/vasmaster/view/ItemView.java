/*
 * Contract for an item that can show a focus highlight and display a label.
 */
package vas.master.vpn.vasmaster.view;

public interface ItemView {
    void setFocus(boolean isFocus);

    void setText(String text);
}
