package ro.dortator

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

/**
 * Main entry point of the Radio 80's Android App.
 */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The whole UI comes from the Radio80RadioApp composable.
        setContent { Radio80RadioApp() }
    }
}
