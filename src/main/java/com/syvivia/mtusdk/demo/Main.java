/*
 * Starts the demo by loading the window's content from Main.fxml next to this class, then shows it
 * with a title and a height of 590, the height StartAndDevicesTest expects at start.
 */
package com.syvivia.mtusdk.demo;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Stage;

public class Main extends Application
{
    @Override
    public void start(Stage stage) throws Exception
    {
        Parent root = FXMLLoader.load(getClass().getResource("Main.fxml"));

        stage.setTitle("Card Reader SDK Demo");
        stage.setScene(new Scene(root));
        stage.setHeight(590);
        stage.show();
    }

    public static void main(String[] args)
    {
        launch(args);
    }
}
