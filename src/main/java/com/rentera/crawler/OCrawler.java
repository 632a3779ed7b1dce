package com.rentera.crawler;

import java.io.FileOutputStream;
import java.util.Random;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.concurrent.Worker;
import javafx.scene.Scene;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;
import javafx.stage.Stage;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Base of the crawlers: loads pages one at a time in a web view and hands each loaded page to
 * onPageLoaded, which saves the part it keeps and asks for the next page.
 */
public abstract class OCrawler extends Application
{
	WebEngine m_Engine;
	Random m_Random = new Random();
	String m_LastPath;

	public abstract String getTitle();

	/** Starts the crawl; called once the web view is up. */
	public abstract void run();

	public abstract void onPageLoaded(Document doc);

	@Override
	public void start(Stage stage)
	{
		WebView view = new WebView();
		m_Engine = view.getEngine();
		m_Engine.getLoadWorker().stateProperty().addListener((observable, oldstate, state) -> {
			if (state == Worker.State.SUCCEEDED)
				onPageLoaded(m_Engine.getDocument());
		});
		stage.setTitle(getTitle());
		stage.setScene(new Scene(view, 1024, 768));
		stage.show();
		run();
	}

	public void loadPage(String url)
	{
		// loaded after the current page's listeners have returned
		Platform.runLater(() -> m_Engine.load(url));
	}

	public void writeToFile(Node node, String path) throws Exception
	{
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		transformer.setOutputProperty(OutputKeys.METHOD, "html");
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		// the parts a page writes to one path follow each other in its file
		boolean append = path.equals(m_LastPath);
		m_LastPath = path;
		try (FileOutputStream out = new FileOutputStream(path, append)) {
			transformer.transform(new DOMSource(node), new StreamResult(out));
		}
	}

	/** Pauses between min and max seconds, so that the site is not asked too often. */
	public void sleep(int min, int max)
	{
		try {
			Thread.sleep(1000L * (min + m_Random.nextInt(max - min + 1)));
		} catch (InterruptedException e) {
			// the pause ends early
		}
	}
}
