/*
 * Runs as a JUnit test that types a word through ImeHarness, prints the editor's text and saves a
 * screenshot. The word comes from the word system property and defaults to "Hi there".
 */
package com.ek.emojikeyboard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The keyboard's start command: LatinIME on an activity's EditText, as Android runs it, taps the
 * keys of the word given as -Dword, prints the editor's text and saves the keyboard to
 * target/keyboard.png.
 * Run: mvn -B -ntp test -Dtest=TypeWord -Dword="Hi there"
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TypeWord {

    @Test
    public void run() throws Exception {
        ImeHarness harness = ImeHarness.start();
        harness.type(System.getProperty("word", "Hi there"));
        System.out.println("editor text: " + harness.text());
        // Resolved against user.dir, the directory the JVM started in. screenshot creates the
        // target folder if it is missing.
        File png = new File(System.getProperty("user.dir"), "target/keyboard.png");
        harness.screenshot(png);
        System.out.println("keyboard saved to " + png);
    }
}
