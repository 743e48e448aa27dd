/*
 * Empty FragmentActivity subclass that adds no members to the support-library base.
 */
package app.activity;

import android.support.v4.app.FragmentActivity;

public class CompatActivity extends FragmentActivity {
}
