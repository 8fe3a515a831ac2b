// Stand-in for the Kingdee Cosmic platform: the button a user answered a confirm box with.
package kd.bos.form;

public enum MessageBoxResult {
    OK, Cancel, Yes, No, None
}
