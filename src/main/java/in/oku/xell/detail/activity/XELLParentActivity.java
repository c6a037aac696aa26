/*
 * Base activity that adds nothing to OkuAppCompatActivity.
 */
package in.oku.xell.detail.activity;

import in.oku.broex.OkuAppCompatActivity;

public class XELLParentActivity extends OkuAppCompatActivity {
    public XELLParentActivity()
    {
    }
}
