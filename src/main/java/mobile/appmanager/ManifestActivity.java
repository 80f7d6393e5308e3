package mobile.appmanager;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the manifest text that arrives in the "ITEM_NAME" extra.
 */
public class ManifestActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manifest);
        TextView text = findViewById(R.id.manifest_text);
        text.setText(getIntent().getStringExtra("ITEM_NAME"));
    }
}
