package kr.co.lanleto.companity.create;

import androidx.fragment.app.Fragment;

import org.junit.Rule;

import kr.co.lanleto.companity.MainActivity;
import kr.co.lanleto.everwork.R;
import stubs.ServerRule;

/** What the editors' tests share: the server stand-in, the main screen signed in to, and the editor on top of it. */
abstract class EditorTest {
    @Rule
    public final ServerRule server = new ServerRule();
    MainActivity main;

    Fragment top() {
        return main.getSupportFragmentManager().findFragmentById(R.id.addcreate);
    }
}
