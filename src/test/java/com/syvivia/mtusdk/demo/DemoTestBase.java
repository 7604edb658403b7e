/*
 * Harness for the demo's UI tests. It starts the JavaFX toolkit once per JVM, opens a new main
 * window before each test and shuts it down after. Its helpers find controls by id and act on them
 * on the JavaFX thread, waiting until each step is done. choose drives the native file chooser
 * with xdotool, and act hands card-holder lines to CoreAPI.
 */
package com.syvivia.mtusdk.demo;

import com.syvivia.mtusdk.CoreAPI;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TextInputControl;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;

abstract class DemoTestBase
{
    static Stage stage;

    @BeforeAll
    static void startJavaFX()
    {
        // Set before any window opens, because a new main window lists the devices that this file
        // names.
        System.setProperty("mtusdk.devices", "stubs/devices.txt");
        try
        {
            // Platform.startup throws IllegalStateException when the toolkit is already running,
            // for example when another test class in this JVM started it.
            Platform.startup(() -> {});
        }
        catch (IllegalStateException alreadyStarted)
        {
        }
        // Without this, closing the last window after a test would end the toolkit, and later
        // runLater tasks would never run.
        Platform.setImplicitExit(false);
    }

    @BeforeEach
    void openWindow()
    {
        fx(() -> { stage = new Stage(); new Main().start(stage); return null; });
    }

    // A closed window's controller still hears the devices: it is left with nothing to start.
    @AfterEach
    void closeWindow()
    {
        click("DisconnectButton");
        fx(() -> { ((CheckBox) node("UserEventTransactionCheckBox")).setSelected(false);
                   ((CheckBox) node("HostDrivenTransactionCheckBox")).setSelected(false);
                   stage.close(); return null; });
    }

    /** Runs on the JavaFX thread after everything queued before it. */
    static <T> T fx(Callable<T> action)
    {
        FutureTask<T> task = new FutureTask<T>(action);
        Platform.runLater(task);
        try
        {
            // Waits at most 20 seconds. A failure in the action, a timeout or an interrupt each
            // becomes an AssertionError. Called on the JavaFX thread, it would wait on itself
            // until the timeout.
            return task.get(20, TimeUnit.SECONDS);
        }
        catch (Exception e)
        {
            throw new AssertionError(e);
        }
    }

    /** The control with this id in the newest window that has one. */
    @SuppressWarnings("unchecked")
    static <T extends Node> T node(String id)
    {
        // lookup takes a CSS selector, hence the #; the reduce keeps the last window whose lookup
        // found something.
        return (T) Window.getWindows().stream().map(w -> w.getScene().lookup("#" + id))
            .reduce((a, b) -> b == null ? a : b).get();
    }

    static void click(String id)
    {
        // fire runs the control's action as a click does, and on a CheckBox it also toggles the
        // check.
        fx(() -> { ((ButtonBase) node(id)).fire(); return null; });
    }

    static void type(String id, String text)
    {
        fx(() -> { ((TextInputControl) node(id)).setText(text); return null; });
    }

    static String text(String id)
    {
        return fx(() -> ((TextInputControl) node(id)).getText());
    }

    static String log()
    {
        return text("OutputTextBox");
    }

    static void assertLogEnds(String end)
    {
        org.junit.jupiter.api.Assertions.assertTrue(log().endsWith(end), log());
    }

    /** What the card holder does, as a line typed into the demo's terminal. */
    static void act(String line)
    {
        CoreAPI.cardHolderAction(line);
    }

    static List<String> xdotool(String... args) throws Exception
    {
        List<String> command = new ArrayList<String>(List.of(args));
        command.add(0, "xdotool");
        // Reads standard output to its end, which waits for xdotool to close it, and returns it as
        // lines; a search gives one window id per line.
        return new String(new ProcessBuilder(command).start().getInputStream().readAllBytes()).lines().toList();
    }

    /** Clicks a button that opens a file chooser and types the file's path into it; null cancels it. */
    static void choose(String buttonId, Path file) throws Exception
    {
        String[] search = { "search", "--onlyvisible", "--classname", "^java$" };
        int windows = xdotool(search).size();
        List<String> found;

        // Uses runLater rather than fx because a chooser opened by the handler keeps the call from
        // returning until it closes, so fx would wait out its timeout.
        Platform.runLater(() -> ((ButtonBase) node(buttonId)).fire());
        // The main window may have the dialog's class name too: wait for one more; it is the last.
        while ((found = xdotool(search)).size() == windows)
        {
            Thread.sleep(200);
        }
        // found.get(windows) is the first entry past the old count, which is the new dialog.
        // Escape cancels it, and ctrl+l opens its field for typing a path.
        xdotool("windowfocus", "--sync", found.get(windows), "sleep", "1", "key", file == null ? "Escape" : "ctrl+l");
        if (file != null)
        {
            xdotool("sleep", "0.5", "type", "--delay", "20", file.toAbsolutePath().toString());
            xdotool("sleep", "1", "key", "Return");
        }
        // Waiting for the dialog to go makes the fx calls that follow queue behind the rest of the
        // button's handler.
        while (xdotool(search).size() > windows)
        {
            Thread.sleep(200);
        }
    }
}
