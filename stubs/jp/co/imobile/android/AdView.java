/*
 * Empty replacement for the i-mobile ad SDK's AdView, which is not part of this build: the app only
 * declares a field of this type, so this plain class lets the project compile.
 */
package jp.co.imobile.android;

public class AdView {
}
