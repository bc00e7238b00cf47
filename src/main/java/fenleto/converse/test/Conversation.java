/*
 * Runs a guided lesson over the "Point" elements of a bundled XML resource. For the point at index
 * i it shows each ImageFile drawable while the matching AudioFile asset plays, with mp's
 * completion listener chaining one clip to the next. Delayed runnables on the shared handler then
 * enable buttons and show a ready label. Next and previous move i and call fetchxml to re-parse
 * and restart. Record writes microphone audio to a private file, and play sounds the point's model
 * clip before playing that recording back through rp. Before acting, most button handlers stop mp,
 * any running recorder and rp, and drop pending runnables so a stale callback cannot change the
 * new point's screen.
 */
package fenleto.converse.test;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Handles clicks for its own buttons through one switch on the view id, so every listener
 * registered in onCreate lands in onClick.
 */
public class Conversation extends Activity implements View.OnClickListener{

	/**
	 * Replaced on every call to fetchxml, replay and play, which each parse the raw resource again
	 * before reading point i.
	 */
	Document doc;
	DocumentBuilder builder;
	AssetFileDescriptor descriptor;
	ImageView next;
	ImageView previous;
	ImageView record;
	ImageView play;
	ImageView replay;
	ImageView notes;
	ImageView mic;
	ImageView img;
	ImageView close;
	TextView playing;
	TextView usage;
	TextView rfna;
	TextView startpractise;
	/**
	 * True only between a successful recorder.start() and the matching stop; every handler checks
	 * it so the recorder is stopped and released exactly once.
	 */
	boolean rec;
	MediaRecorder recorder;  
	/**
	 * Written by the record button and read back by playrecording; opening it with MODE_PRIVATE
	 * replaces the earlier take, so only the latest recording is kept.
	 */
	final String fileNameStr = "audioo-android.3gp";
	/**
	 * Posted when the chain reaches the last image of a point, to show the ready label after that
	 * final clip ends.
	 */
	Runnable rdialogs;
	String imagess,audioxml;
	/**
	 * Held in fields so the click handlers can pass the same instances to handler.removeCallbacks
	 * and cancel them.
	 */
	Runnable rn,r,playisover,playrecording;
	String scount;
	/**
	 * sc holds the parsed scount attribute of point i, and ipf holds the parsed PracticeFlag text;
	 * ipf equal to 1 switches on practice mode.
	 */
	int sc,ipf;
	String p;
	/**
	 * Created during construction on the main thread, so the runnables it posts run there and may
	 * update views.
	 */
	Handler handler = new Handler(); 

	/**
	 * Number of ImageFile children of the current point; a point is shown only when it equals sc.
	 */
	int lengthofimage=0;
	/**
	 * imageindex and audioindex always move together, so image n is shown while audio clip n
	 * plays.
	 */
	int imageindex=0;
	int audioindex =0;
	/**
	 * Index of the current Point in document order; onClick keeps it between 0 and noOfPoints - 1.
	 */
	int i=0;
	int noOfPoints=0;
	/**
	 * Set once the completion chain has started a second clip, telling r and rn that rdialogs will
	 * show the ready label instead.
	 */
	boolean inloop;
	/**
	 * mp plays the lesson clips and the model clip, while rp plays the user's own recording back.
	 */
	MediaPlayer mp = new MediaPlayer();
	MediaPlayer rp = new MediaPlayer();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.desc);
		Intent intent=getIntent();
		// The launching intent must carry the starting point index under the extra "pos".
		int value = intent.getExtras().getInt("pos");
		System.out.println("po======"+value);
		i=value;
		System.out.println("po======"+i);
		img = (ImageView)findViewById(R.id.img);
		rfna = (TextView)findViewById(R.id.ReadyfornextAction);
		startpractise = (TextView)findViewById(R.id.startpractise);
		playing= (TextView)findViewById(R.id.display);
		usage= (TextView)findViewById(R.id.usage);
		mic=(ImageView)findViewById(R.id.mic);
		next= (ImageView)findViewById(R.id.next);
		previous= (ImageView)findViewById(R.id.previous);
		record= (ImageView)findViewById(R.id.record);
		play= (ImageView)findViewById(R.id.play);
		notes= (ImageView)findViewById(R.id.notes);
		replay=(ImageView)findViewById(R.id.replay);
		close=(ImageView)findViewById(R.id.close);
		next.setOnClickListener(this);
		previous.setOnClickListener(this);
		notes.setOnClickListener(this);
		record.setOnClickListener(this);
		play.setOnClickListener(this);
		replay.setOnClickListener(this);
		close.setOnClickListener(this);
		
		// The same parse and lookup steps appear in fetchxml, replay and play; any change to the
		// XML layout must be made in all four places.
		try {
			InputStream in = getResources().openRawResource(R.raw.topic1761);
			builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			doc = builder.parse(in, null);	
			in.close();

			NodeList listOfPoints = doc.getElementsByTagName("Point");
			noOfPoints = listOfPoints.getLength();

			// scount is read as an integer, so a missing or non-numeric attribute makes parseInt
			// throw NumberFormatException, which none of these catch clauses handle.
			scount =((Element)listOfPoints.item(i)).getAttribute("scount");
			sc = Integer.parseInt(scount);
			System.out.println("scount value of point "+i+" is "+sc);
			Node singleTerminalNode=listOfPoints.item(i);
			Element firstLevel = (Element) singleTerminalNode;
			NodeList value1Nodes=firstLevel.getElementsByTagName("ImageFile");
			lengthofimage = value1Nodes.getLength();
			System.out.println("length of image in point "+i+"is "+lengthofimage);

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (FactoryConfigurationError e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Content plays only when the image count matches scount. For example, scount="3" with
		// three ImageFile elements shows the point, but with two the screen stays blank and
		// nothing is scheduled.
		if(lengthofimage==sc){
			// These buttons stay disabled until r or rdialogs enables them after the narration
			// ends.
			record.setEnabled(false);
			play.setEnabled(false);
			replay.setEnabled(false);

			NodeList image=doc.getElementsByTagName("Point");
			Node singleTerminalNode=image.item(i);
			NodeList value1Nodes =((Element)singleTerminalNode).getElementsByTagName("ImageFile");
			// The name attribute must equal a drawable resource name, because getIdentifier looks
			// it up by name and returns 0 when none matches.
			imagess= ((Element)value1Nodes.item(imageindex)).getAttribute("name");
			System.out.println("image index issssssssss "+imageindex);
			int imageId = getResources().getIdentifier(imagess,"drawable",getPackageName());
			img.setImageResource(imageId);

			NodeList audio=doc.getElementsByTagName("Point");
			Node singleTerminalNode1=audio.item(i);
			Element secondlevel = (Element) singleTerminalNode1;
			NodeList value2Nodes=secondlevel.getElementsByTagName("AudioFile");
			// The AudioFile name is used as a path inside the app's assets, which openFd opens
			// below.
			audioxml=((Element)value2Nodes.item(audioindex)).getAttribute("name");

			System.out.println("got the value from audioxml "+audioxml);

			NodeList flag=doc.getElementsByTagName("Point");
			Node pf=flag.item(i);
			Element practiseflag = (Element) pf;
			NodeList pf1=practiseflag.getElementsByTagName("PracticeFlag");
			Element pf2 = (Element) pf1.item(0);
			NodeList practiceFlagNodes = pf2.getChildNodes();
			System.out.println("practise flag is set to "+ practiceFlagNodes.item(0).getNodeValue().trim());

			// The first child of PracticeFlag is taken as its text node, so the element must hold
			// only the number.
			p=practiceFlagNodes.item(0).getNodeValue().trim();
			ipf=Integer.parseInt(p);
			// In practice mode the PracticeText is shown under the image and the mic icon appears;
			// otherwise both stay empty.
			if(ipf==1){
				NodeList notes=doc.getElementsByTagName("Point");
				Node notesterminal=notes.item(i);
				Element noteslevel = (Element) notesterminal;
				NodeList  value3Nodes= noteslevel.getElementsByTagName("PracticeText");
				Element practiceText = (Element) value3Nodes.item(0);
				NodeList  practiceTextNodes = practiceText.getChildNodes();
				System.out.println("notes for point "+i+" is "+practiceTextNodes.item(0).getNodeValue().trim());
				usage.setText(practiceTextNodes.item(0).getNodeValue().trim());
				System.out.println("#$%^&*******doneeeeee&*^%$##@@*****");
				mic.setImageResource(R.drawable.mic);
			}
			try {
				descriptor=getAssets().openFd(audioxml);
				// reset returns the player to its idle state, the only state in which
				// setDataSource is allowed, even when a clip just finished.
				mp.reset();
				mp.setDataSource(descriptor.getFileDescriptor(),descriptor.getStartOffset(),descriptor.getLength());
				// The platform lets the caller close the descriptor as soon as setDataSource
				// returns, so closing it here is allowed.
				descriptor.close();
				mp.prepare();
				mp.start(); 
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Each completion advances both indexes and starts the next pair. With three images,
			// the first completion starts clip 1, and the second starts clip 2 and, since 2 == 3 -
			// 1, posts rdialogs. The third completion reaches index 3 and does nothing.
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
				@Override
				public void onCompletion(MediaPlayer mp) {
					imageindex++;
					audioindex++;

					if(imageindex<lengthofimage){

						NodeList image=doc.getElementsByTagName("Point");
						Node singleTerminalNode=image.item(i);
						NodeList value1Nodes =((Element)singleTerminalNode).getElementsByTagName("ImageFile");
						String imagess = ((Element)value1Nodes.item(imageindex)).getAttribute("name");
						System.out.println("image index issssssssss "+imageindex);
						int imageId = getResources().getIdentifier(imagess,"drawable",getPackageName());
						img.setImageResource(imageId);
						inloop=true;
						System.out.println("still in loop "+inloop);

						NodeList audio=doc.getElementsByTagName("Point");
						Node singleTerminalNode1=audio.item(i);
						NodeList value2Nodes=((Element)singleTerminalNode1).getElementsByTagName("AudioFile");
						String audioxml = ((Element)value2Nodes.item(audioindex)).getAttribute("name");
						System.out.println("audio index issssssssss "+audioindex);
						System.out.println("got the value from audioxml "+audioxml);

						try {
							descriptor=getAssets().openFd(audioxml);
							mp.reset();
							mp.setDataSource(descriptor.getFileDescriptor(),descriptor.getStartOffset(),descriptor.getLength());
							descriptor.close();
							mp.prepare();
							mp.start(); 
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// This is reached only after the last clip has been started, so
					// mp.getDuration() is that clip's length and the ready label appears one
					// second after it ends.
					if(imageindex==lengthofimage-1){
						rdialogs = new Runnable(){
							public void run() {
								record.setEnabled(false);
								play.setEnabled(false);
								replay.setEnabled(true);
								rfna.setText(" Ready for Next Action ");
							}
						};handler.postDelayed(rdialogs,mp.getDuration()+1000);
					}
				}
			});

			// Posted one second past the first clip's length. In practice mode it enables record
			// and replay. Otherwise a single-clip point, where inloop stays false, gets the ready
			// label here, and a longer one leaves that to rdialogs.
			r = new Runnable(){
				public void run() {
					if(ipf==1){
						record.setEnabled(true);
						play.setEnabled(false);
						replay.setEnabled(true);
						startpractise.setText("Start Practise");
						System.out.println("buttons are enabled first...");
					}
					else{
						if(inloop){
							
							System.out.println("outside if block "+inloop);
							rfna.setText("  ");
							
						}
						else{
							record.setEnabled(false);
							play.setEnabled(false);
							replay.setEnabled(true);
							rfna.setText(" Ready for Next Action ");
						}

					}
				}
			};handler.postDelayed(r,mp.getDuration()+1000);
		}
	}

	/**
	 * Dispatches by view id; each case that interrupts playback resets the labels and timers it
	 * owns before starting anything new.
	 */
	public void onClick(View v){
		switch(v.getId()){

		case R.id.next:
			v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.image_click));
			// i is incremented first and stepped back if it passes the end. With five points,
			// pressing next on point 4 makes i 5, shows the dialog and restores 4.
			i++;
			imageindex=0;
			audioindex=0;
			inloop=false;
			if(i>=noOfPoints){
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("You are in the last point");
				builder.setCancelable(true);
				builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						dialog.cancel();
					}
				});
				AlertDialog al = builder.create();
				al.show();
				i--;
			}
			else{

				record.setEnabled(false);
				play.setEnabled(false);
				replay.setEnabled(false);
				startpractise.setText(" ");
				rfna.setText(" ");
				playing.setText(" ");
				usage.setText(" ");
				mic.setImageResource(0);
				// All pending runnables are cancelled so a timer from the old point cannot enable
				// buttons or set labels on the new one.
				handler.removeCallbacks(rdialogs);
				handler.removeCallbacks(r);
				handler.removeCallbacks(rn);
				handler.removeCallbacks(playrecording);
				handler.removeCallbacks(playisover);
				if(mp.isPlaying()){
					mp.stop();
				}
				// A recording in progress is finished before moving, so the file holds what was
				// said up to this press.
				if(rec){
					rec = false;
					record.setImageResource(R.drawable.record);
					recorder.stop();
					recorder.release();


				}
				if(rp.isPlaying()){
					rp.pause();
					rp.seekTo(-5);
				}
				// Loads and starts point i with the indexes reset to 0 above.
				fetchxml();
			}
			break;
		case R.id.previous:
			v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.image_click));
			imageindex=0;
			audioindex=0;
			inloop=false;
			// At the first point nothing is stopped or reloaded, so playback of point 0 carries on
			// behind the dialog.
			if(i==0){
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("No previous points as this is the first point");
				builder.setCancelable(true);
				builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						dialog.cancel();
					}
				});
				AlertDialog al = builder.create();
				al.show();
			}
			else{
				i--;
				record.setEnabled(false);
				play.setEnabled(false);
				replay.setEnabled(false);
				startpractise.setText(" ");
				rfna.setText(" ");
				playing.setText(" ");
				usage.setText(" ");
				mic.setImageResource(0);
				handler.removeCallbacks(rdialogs);
				handler.removeCallbacks(r);
				handler.removeCallbacks(rn);
				handler.removeCallbacks(playrecording);
				handler.removeCallbacks(playisover);
				if(mp.isPlaying()){
					mp.stop();
				}
				if(rec){
					rec = false;
					record.setImageResource(R.drawable.record);
					recorder.stop();
					recorder.release();
				}
				if(rp.isPlaying()){
					rp.pause();
					rp.seekTo(-5);
				}

				fetchxml();
			}
			break;
		// Toggles: a press while rec is true stops recording and enables play, and any other press
		// starts a new recording.
		case R.id.record:
			startpractise.setText(" ");
			rfna.setText("");
			// Stops the lesson audio and playback so the microphone does not pick them up.
			handler.removeCallbacks(rdialogs);
			handler.removeCallbacks(playrecording);
			handler.removeCallbacks(playisover);
			if(mp.isPlaying()){
				mp.stop();
			}
			if(rp.isPlaying()){
				rp.pause();
				rp.seekTo(-5);
			}
			if(rec){
				rec = false;
				record.setImageResource(R.drawable.record);
				playing.setText("Recording stopped");
				recorder.stop();
				recorder.release();
				play.setEnabled(true);
				System.out.println("*************Stop pressed.*****************");
			}else{
				System.out.println("********Record pressed *******");
				try{
					playing.setText("Recording...");
					// A new MediaRecorder is made for each take because the previous one was
					// released. Its setters run in the order the recorder's state machine
					// requires: source, format, encoder, output, prepare, start.
					recorder=new MediaRecorder ();
					FileOutputStream fos = openFileOutput(fileNameStr, Context.MODE_PRIVATE);
					recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
					recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
					recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
					recorder.setOutputFile(fos.getFD());
					recorder.prepare();
					// The recorder holds its own copy of the descriptor once prepared.
					fos.close();
					recorder.start();   
					// rec is set only after start succeeds, so on IOException the state stays "not
					// recording", though the label still reads "Recording...".
					rec=true;
					record.setImageResource(R.drawable.stop);
				}catch(IOException e){ System.out.println(
						"IOException caught during recording.");
				e.printStackTrace(); 
				}
			}
			break;
		case R.id.play:
			v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.image_click));
			System.out.println("Play clicked");
			handler.removeCallbacks(rdialogs);
			handler.removeCallbacks(playrecording);
			handler.removeCallbacks(playisover);
			startpractise.setText(" ");
			rfna.setText(" ");
			playing.setText("Playing...");
			if(mp.isPlaying()){
				mp.stop();
			}
			if(rec){
				rec = false;
				record.setImageResource(R.drawable.record);
				recorder.stop();
				recorder.release();


			}
			if(rp.isPlaying()){
				rp.pause();
				rp.seekTo(-5);
			}
			// play() re-parses the document and schedules both the model clip and the recording
			// playback.
			play();
			break;
		case R.id.notes:
			v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.image_click));
			// Reads the notes straight from the document already parsed, without reloading it.
			NodeList notes=doc.getElementsByTagName("Point");
			Node  notesterminal=notes.item(i);
			NodeList  value3Nodes=((Element)notesterminal).getElementsByTagName("PracticeText");
			Element practiceText = (Element) value3Nodes.item(0);
			NodeList  practiceTextNodes = practiceText.getChildNodes();
			System.out.println("notes for point "+i+" is "+practiceTextNodes.item(0).getNodeValue().trim());
			AlertDialog.Builder bu = new AlertDialog.Builder(this);
			// "$" in the practice text marks a line break
			bu.setMessage(practiceTextNodes.item(0).getNodeValue().trim().replace("$","\n"));
			bu.setCancelable(true);
			bu.setPositiveButton("OK",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					dialog.cancel();
				}
			});
			AlertDialog al1 = bu.create();
			al1.show();
			break;
		case R.id.replay:
			v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.image_click));
			// Restarts the current point from its first image and clip through fetchxml.
			imageindex=0;
			audioindex=0;
			System.out.println("Replay clicked");
			handler.removeCallbacks(playisover);
			handler.removeCallbacks(playrecording);
			handler.removeCallbacks(rn);
			playing.setText("");
			startpractise.setText(" ");
			rfna.setText(" ");
			if(mp.isPlaying()){
			mp.stop();
			}
			if(rec){
				rec = false;
				record.setImageResource(R.drawable.record);
				recorder.stop();
				recorder.release();


			}
			if(rp.isPlaying()){
				rp.pause();
				rp.seekTo(-5);
			}
			fetchxml();
			break;
		case R.id.close:
			v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.image_click));
			startpractise.setText(" ");
			rfna.setText(" ");

			// The dialog does not block, so the stopping code below runs at once, before the user
			// picks Yes or No.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Do you want to quit")
			.setCancelable(true)
			.setPositiveButton("Yes",
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {

					// Yes brings up the home screen but does not finish this activity; No starts
					// Test1Activity on top of it.
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.addCategory(Intent.CATEGORY_HOME);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			})
			.setNegativeButton("No",
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					Intent mainscreen = new Intent(Conversation.this, Test1Activity.class);
					startActivity(mainscreen);  
				}
			});

			AlertDialog alert11 = builder.create();
			alert11.show();
			handler.removeCallbacks(playrecording);
			handler.removeCallbacks(playisover);
			if(mp.isPlaying()){
				mp.stop();
			}
			if(inloop){
				if(mp.isPlaying()){
					mp.stop();
				}
			}
			if(rec){
				rec = false;
				record.setImageResource(R.drawable.record);
				recorder.stop();
				recorder.release();


			}
			if(rp.isPlaying()){
				rp.pause();
				rp.seekTo(-5);
			}
			break;
		}
	}

	/**
	 * Reloads point i and plays it from the current indexes, which callers set to 0 first. It
	 * posts rn rather than r and installs a fresh completion listener each time, because play()
	 * clears it.
	 */
	public void fetchxml(){
		try {
			InputStream in = getResources().openRawResource(R.raw.topic1761);
			builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			doc = builder.parse(in, null);	
			in.close();

			NodeList listOfPoints =doc.getElementsByTagName("Point");
			noOfPoints = listOfPoints.getLength();

			// item(i) must exist, so i has to be in range before this call; onClick guarantees
			// that.
			scount =((Element)listOfPoints.item(i)).getAttribute("scount");
			sc = Integer.parseInt(scount);
			System.out.println("scount value of point "+i+" is "+sc);
			Node singleTerminalNode=listOfPoints.item(i);
			Element firstLevel = (Element) singleTerminalNode;
			NodeList value1Nodes=firstLevel.getElementsByTagName("ImageFile");
			lengthofimage = value1Nodes.getLength();
			System.out.println("length of image in point "+i+"is "+lengthofimage);

			if(lengthofimage==sc){
				NodeList audio=doc.getElementsByTagName("Point");
				Node singleTerminalNode11=audio.item(i);
				Element secondlevel = (Element) singleTerminalNode11;
				NodeList value2Nodes=secondlevel.getElementsByTagName("AudioFile");
				audioxml=((Element)value2Nodes.item(audioindex)).getAttribute("name");
				System.out.println("got the value from audioxml "+audioxml);

				NodeList image1=doc.getElementsByTagName("Point");
				Node singleTerminalNode1=image1.item(i);
				Element firstLevel1 = (Element) singleTerminalNode1;
				NodeList value1Nodes1=firstLevel1.getElementsByTagName("ImageFile");
				imagess= ((Element)value1Nodes1.item(imageindex)).getAttribute("name");

				System.out.println("image index issssssssss "+imageindex);
				int imageId = getResources().getIdentifier(imagess,"drawable",getPackageName());
				img.setImageResource(imageId);

				NodeList flag=doc.getElementsByTagName("Point");
				Node pf=flag.item(i);
				Element practiseflag = (Element) pf;
				NodeList pf1=practiseflag.getElementsByTagName("PracticeFlag");
				Element pf2 = (Element) pf1.item(0);
				NodeList practiceFlagNodes = pf2.getChildNodes();
				System.out.println("practise flag is set to "+ practiceFlagNodes.item(0).getNodeValue().trim());

				p=practiceFlagNodes.item(0).getNodeValue().trim();
				ipf=Integer.parseInt(p);
				if(ipf==1){
					NodeList notes=doc.getElementsByTagName("Point");
					Node notesterminal=notes.item(i);
					Element noteslevel = (Element) notesterminal;
					NodeList  value3Nodes= noteslevel.getElementsByTagName("PracticeText");
					Element practiceText = (Element) value3Nodes.item(0);
					NodeList  practiceTextNodes = practiceText.getChildNodes();
					System.out.println("notes for point "+i+" is "+practiceTextNodes.item(0).getNodeValue().trim());
					usage.setText(practiceTextNodes.item(0).getNodeValue().trim());
					System.out.println("#$%^&*******doneeeeee&*^%$##@@*****");
					mic.setImageResource(R.drawable.mic);
				}
				try {
					descriptor=getAssets().openFd(audioxml);
					mp.reset();
					mp.setDataSource(descriptor.getFileDescriptor(),descriptor.getStartOffset(),descriptor.getLength());
					descriptor.close();
					mp.prepare();
					mp.start(); 
				} catch (IOException e) {
					e.printStackTrace();
				}

				// Same chaining as in onCreate: both indexes advance, the next image and clip
				// load, and rdialogs is posted when the last one starts.
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
					@Override
					public void onCompletion(MediaPlayer mp) {
						imageindex++;
						audioindex++;

						if(imageindex<lengthofimage){
							NodeList image=doc.getElementsByTagName("Point");
							Node singleTerminalNode=image.item(i);
							NodeList value1Nodes =((Element)singleTerminalNode).getElementsByTagName("ImageFile");
							String imagess = ((Element)value1Nodes.item(imageindex)).getAttribute("name");
							System.out.println("image index issssssssss "+imageindex);
							int imageId = getResources().getIdentifier(imagess,"drawable",getPackageName());
							img.setImageResource(imageId);
							inloop=true;
							    

							NodeList audio=doc.getElementsByTagName("Point");
							Node singleTerminalNode1=audio.item(i);
							NodeList value2Nodes=((Element)singleTerminalNode1).getElementsByTagName("AudioFile");
							String audioxml = ((Element)value2Nodes.item(audioindex)).getAttribute("name");
							System.out.println("audio index issssssssss "+audioindex);
							System.out.println("got the value from audioxml "+audioxml);

							try {
								descriptor=getAssets().openFd(audioxml);
								mp.reset();
								mp.setDataSource(descriptor.getFileDescriptor(),descriptor.getStartOffset(),descriptor.getLength());
								descriptor.close();
								mp.prepare();
								mp.start(); 
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						if(imageindex==lengthofimage-1){
							rdialogs = new Runnable(){
								public void run() {
									record.setEnabled(false);
									play.setEnabled(false);
									replay.setEnabled(true);
									rfna.setText(" Ready for Next Action ");
								}
							};handler.postDelayed(rdialogs,mp.getDuration()+1000);
						}
					}
				});
				// Same decision as r in onCreate, posted one second after the first clip; the
				// practice label here carries surrounding spaces.
				rn = new Runnable(){
					public void run() {
						if(ipf==1){
							record.setEnabled(true);
							play.setEnabled(false);
							replay.setEnabled(true);
							startpractise.setText(" Start Practise ");
							System.out.println("buttons are enabled first...");
						}
						else{
							if(inloop){
								
								System.out.println("outside if block "+inloop);
								rfna.setText("  ");
								
							}
							else{
								record.setEnabled(false);
								play.setEnabled(false);
								replay.setEnabled(true);
								rfna.setText(" Ready for Next Action ");
							}

						}
					}
				};handler.postDelayed(rn,mp.getDuration()+1000);
			}

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (FactoryConfigurationError e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reloads point i and plays only the single clip at the current indexes, without installing a
	 * completion listener, then schedules the ready label for when that clip ends.
	 */
	public void replay(){
		try {
			InputStream in =getResources().openRawResource(R.raw.topic1761);
			builder =DocumentBuilderFactory.newInstance().newDocumentBuilder();
			doc = builder.parse(in, null);	
			in.close();

			NodeList listOfPoints = doc.getElementsByTagName("Point");
			noOfPoints = listOfPoints.getLength();

			scount =((Element)listOfPoints.item(i)).getAttribute("scount");
			sc = Integer.parseInt(scount);
			System.out.println("scount value of point "+i+" is "+sc);
			Node singleTerminalNode=listOfPoints.item(i);
			Element firstLevel = (Element) singleTerminalNode;
			NodeList value1Nodes=firstLevel.getElementsByTagName("ImageFile");
			lengthofimage = value1Nodes.getLength();
			System.out.println("length of image in point "+i+"is "+lengthofimage);
			// Pauses the user's recording before the lesson clip starts so the two do not overlap.
			if(rp.isPlaying()){
				rp.pause();
				rp.seekTo(-5);
			}

			if(lengthofimage==sc){
				NodeList audio=doc.getElementsByTagName("Point");
				Node singleTerminalNode11=audio.item(i);
				Element secondlevel = (Element) singleTerminalNode11;
				NodeList value2Nodes=secondlevel.getElementsByTagName("AudioFile");
				audioxml=((Element)value2Nodes.item(audioindex)).getAttribute("name");
				System.out.println("got the value from audioxml "+audioxml);

				NodeList image1=doc.getElementsByTagName("Point");
				Node singleTerminalNode1=image1.item(i);
				Element firstLevel1 =(Element) singleTerminalNode1;
				NodeList value1Nodes1=firstLevel1.getElementsByTagName("ImageFile");
				imagess= ((Element)value1Nodes1.item(imageindex)).getAttribute("name");

				System.out.println("image index issssssssss "+imageindex);
				int imageId =getResources().getIdentifier(imagess,"drawable",getPackageName());
				img.setImageResource(imageId);

				try {
					descriptor=getAssets().openFd(audioxml);
					mp.reset();
					mp.setDataSource(descriptor.getFileDescriptor(),descriptor.getStartOffset(),descriptor.getLength());
					descriptor.close();
					mp.prepare();
					mp.start(); 
				} catch (IOException e) {
					e.printStackTrace();
				}	
			}

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (FactoryConfigurationError e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Runs even when parsing failed. At the last image it posts rdialogs, which also resets
		// the buttons; at any other image only the ready label is set.
		if(imageindex==lengthofimage-1){
			rdialogs = new Runnable(){
				public void run() {
					record.setEnabled(false);
					play.setEnabled(false);
					replay.setEnabled(true);
					rfna.setText(" Ready for Next Action ");
					}
			};handler.postDelayed(rdialogs,mp.getDuration()+1000);
		}
		else{
			playisover = new Runnable(){
				public void run() {
					rfna.setText(" Ready for Next Action ");
				}
			};handler.postDelayed(playisover,mp.getDuration()+1000);
		}
	}

	/**
	 * Plays the point's model clip, then the user's recording one second later, then sets the
	 * ready label. Example: a 4000 ms model clip and a 2500 ms recording start playback at 5000 ms
	 * and show the label at 10500 ms.
	 */
	public void play(){
		
		try {
			InputStream in = getResources().openRawResource(R.raw.topic1761);
			builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			doc = builder.parse(in, null);	
			in.close();
			// Reset so a later fetchxml or replay starts from the first image and clip.
			imageindex=0;
			audioindex=0;

			NodeList listOfPoints = doc.getElementsByTagName("Point");
			noOfPoints = listOfPoints.getLength();
			scount =((Element)listOfPoints.item(i)).getAttribute("scount");
			sc = Integer.parseInt(scount);
			System.out.println("scount value of point "+i+" is "+sc);
			Node singleTerminalNode=listOfPoints.item(i);
			Element firstLevel = (Element) singleTerminalNode;
			NodeList value1Nodes=firstLevel.getElementsByTagName("ImageFile");
			lengthofimage = value1Nodes.getLength();
			System.out.println("length of image in point "+i+"is "+lengthofimage);

			if(lengthofimage==sc){
				NodeList audio=doc.getElementsByTagName("Point");
				// The model clip's asset name is an attribute on the Point element itself, not a
				// child element.
				audioxml=((Element)audio.item(i)).getAttribute("practiceukmale");
				System.out.println("got the value from audioxml "+audioxml);
				try {
					descriptor=getAssets().openFd(audioxml);
					mp.reset();
					// The model clip chains to nothing; fetchxml sets the listener again.
					mp.setOnCompletionListener(null);
					mp.setDataSource(descriptor.getFileDescriptor(),descriptor.getStartOffset(),descriptor.getLength());
					descriptor.close();
					mp.prepare();
					mp.start(); 
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (FactoryConfigurationError e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// after the model audio, play back the user's recording
		playrecording = new Runnable() {
				
		           // Runs on the main thread after the model clip; it loads the latest recording
		           // from the private file into rp.
		           public void run() {
		          try {
		        FileInputStream fis = openFileInput(fileNameStr);
		        rp.reset();
		        rp.setDataSource(fis.getFD());
		        fis.close();
		            rp.prepare();
		        // Now that the recording is loaded, the ready label is set from its own length.
		        handler.removeCallbacks(playisover);
		        // 3000 ms past the recording's length, counted from the moment it starts.
		        handler.postDelayed(playisover,rp.getDuration()+3000);
		      
		        } catch (IllegalArgumentException e) {
		        e.printStackTrace();
		          } catch (IllegalStateException e) {
		         e.printStackTrace();
		         } catch (IOException e) {
		          e.printStackTrace();
		           }	        
		           
		        // Starts playback right after the label timer is re-posted, so the two stay in
		        // step.
		        rp.start();
		         
		                     }
		};handler.postDelayed(playrecording,mp.getDuration()+1000);
	
		// Posted with the duration rp reports now; playrecording posts it again once the recording
		// is loaded, to show three seconds after the recording ends.
		playisover = new Runnable() {
			@Override
			public void run() {
				playing.setText("");
				rfna.setText(" Ready for Next Action ");
			}
		};handler.postDelayed(playisover,mp.getDuration()+rp.getDuration()+4000);
		}

	
	
	
	/**
	 * Stops all audio and the recorder before finishing, so the recording file is closed properly.
	 */
	public void onBackPressed() {
		if(mp.isPlaying()){
			mp.stop();
		}
		if(rec){
			rec = false;
			record.setImageResource(R.drawable.record);
			recorder.stop();
			recorder.release();
		}
		
		if(rp.isPlaying()){
			rp.pause();
			rp.seekTo(-5);
		}
		finish();
	}

	/**
	 * Releases both players and drops pending runnables, so nothing plays once the activity is
	 * gone.
	 */
	@Override
	protected void onDestroy() {
		// Runs before the players are released, because a pending playrecording would otherwise
		// call reset on the released rp.
		handler.removeCallbacksAndMessages(null);
		mp.release();
		rp.release();
		super.onDestroy();
	}
}
