package com.syvivia.mtusdk.demo;

import com.syvivia.mtusdk.CoreAPI;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.TextInputControl;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;

/**
 * Opens the demo's window through Main for each test, on stubs/devices.txt, and works its controls
 * on the JavaFX thread.
 */
abstract class DemoTestBase
{
    interface FxAction
    {
        Object run() throws Exception;
    }

    static Stage stage;

    @BeforeAll
    static void startJavaFX()
    {
        System.setProperty("mtusdk.devices", "stubs/devices.txt");
        try
        {
            Platform.startup(() -> {});
        }
        catch (IllegalStateException alreadyStarted)
        {
        }
        Platform.setImplicitExit(false);
    }

    @BeforeEach
    void openWindow()
    {
        fx(() -> { stage = new Stage(); new Main().start(stage); return null; });
    }

    @AfterEach
    void closeWindow()
    {
        click("DisconnectButton");
        fx(() -> { stage.close(); return null; });
    }

    /** Runs on the JavaFX thread after everything queued before it, and gives back the result. */
    @SuppressWarnings("unchecked")
    static <T> T fx(FxAction action)
    {
        CompletableFuture<Object> result = new CompletableFuture<Object>();
        Platform.runLater(() ->
        {
            try
            {
                result.complete(action.run());
            }
            catch (Throwable e)
            {
                result.completeExceptionally(e);
            }
        });
        return (T) result.orTimeout(20, TimeUnit.SECONDS).join();
    }

    @SuppressWarnings("unchecked")
    static <T extends Node> T node(String id)
    {
        return (T) stage.getScene().lookup("#" + id);
    }

    static void click(String id)
    {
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

    /** What the card holder does, as a line typed into the demo's terminal. */
    static void act(String line)
    {
        CoreAPI.cardHolderAction(line);
    }

    static void xdotool(String... args) throws IOException, InterruptedException
    {
        List<String> command = new java.util.ArrayList<String>(List.of("xdotool"));
        command.addAll(List.of(args));
        new ProcessBuilder(command).inheritIO().start().waitFor(20, TimeUnit.SECONDS);
    }

    /**
     * Clicks a button that opens a file chooser and types the file's path into the real dialog, or
     * presses Escape when file is null.
     */
    static void choose(String buttonId, Path file) throws Exception
    {
        Platform.runLater(() -> ((ButtonBase) node(buttonId)).fire());
        Thread.sleep(1500);
        xdotool("search", "--sync", "--onlyvisible", "--classname", "^java$", "windowfocus", "--sync", "%@");
        if (file != null)
        {
            xdotool("type", "--delay", "20", file.toAbsolutePath().toString());
        }
        xdotool("key", file == null ? "Escape" : "Return");
        fx(() -> null);
    }
}
