/*
 * The i-mobile ad SDK's AdView as an empty class: the app only declares a field of this type, so
 * this plain class lets the project compile.
 */
package jp.co.imobile.android;

public class AdView {
}
