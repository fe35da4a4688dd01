package dalsafen;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.stage.Stage;

import dalsafen.util.CommonUtilities;

public class DalsaFen extends Application {

    @Override
    public void start(Stage stage) throws Exception {
        if (!CommonUtilities.lockInstance("dalsafen.lock")) {
            System.out.println("DalsaFen is already running");
            System.exit(0);
        }
        Parent root = FXMLLoader.load(DalsaFen.class.getResource("Login.fxml"));
        stage.setScene(new Scene(root));
        stage.setTitle("PTE Test");
        stage.getIcons().add(new Image(DalsaFen.class.getResource("pte_logo.png").toString()));
        stage.show();
    }

    public static void main(String[] args) {
        launch(args);
    }
}
