/*
 * Parses the raw XML resource topic1761 once during creation, collects the title attribute of each
 * Point element in document order, and shows those titles as rows of a simple list. Tapping row n
 * starts Conversation with the int extra "pos" set to n, so row order has to match Point order. A
 * parse or read exception is printed, and the list then shows whatever titles were collected
 * before it, or none.
 */
package fenleto.converse.test;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Lists the Points of the topic by their title attribute. A tap on item n opens Conversation at
 * Point n.
 */
public class Test1Activity extends Activity implements OnItemClickListener{
	ListView selection;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		selection = (ListView) findViewById(R.id.selection);
		ArrayList<String> titles = new ArrayList<String>();
		try {
			InputStream in = getResources().openRawResource(R.raw.topic1761);
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in, null);
			in.close();
			// getElementsByTagName returns every Point element in the document in document order,
			// so a Point's index here is the index Conversation receives.
			NodeList points = doc.getElementsByTagName("Point");
			for(int n=0;n<points.getLength();n++){
				// The DOM getAttribute returns an empty string when the attribute is absent, so a
				// Point without a title still takes a row and keeps the indexes aligned.
				titles.add(((Element)points.item(n)).getAttribute("title"));
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The adapter is set even when parsing failed, so a broken resource gives an empty list
		// rather than a null adapter.
		selection.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
		selection.setOnItemClickListener(this);
	}

	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Conversation reads the Point index from the extra "pos".
		Intent intent = new Intent(Test1Activity.this, Conversation.class);
		// position is the zero-based row index, and it equals the Point index because no rows are
		// skipped or reordered.
		intent.putExtra("pos", position);
		startActivity(intent);
	}
}
