/*
 * Fills a planet table in a RecyclerView. Each row's name comes from planetNames, its sign comes
 * from a chart string read once from the KundliSession singleton, and its nakshatra, status mark,
 * pada and longitude come from the TimeWindow at the same position. The three lists share row
 * positions, and getItemCount follows planets, so planetNames and the built sign list need at
 * least as many entries as planets. Rows alternate between two background colors.
 */
package com.zenrivik.mpanchang.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.model.KundliSession;
import com.zenrivik.mpanchang.model.TimeWindow;

import java.util.ArrayList;

public class PlanetListAdapter extends RecyclerView.Adapter {


	ArrayList<TimeWindow> planets;
	private ArrayList<String> planetNames;
	private Context context;
	KundliSession panchang;
	ArrayList<String> rasiNames;

	public PlanetListAdapter(FragmentActivity actvy, ArrayList<String> planetNames, ArrayList<TimeWindow> planets) {
		super();
		this.context = actvy;
		this.planetNames = planetNames;
		this.planets = planets;
		// The session is read only here, so sign names reflect the chart as it was when the
		// adapter was built.
		panchang = KundliSession.getInstance();
		rasiNames = buildRasiNames();
	}

	// Formats a longitude as degrees within its sign, minutes and seconds.
	public static String formatDegrees(double degrees) {
		StringBuilder longStr = new StringBuilder();
		try {
			// The value is rounded to whole arc-seconds. For example 45.5 gives 163800 seconds:
			// (163800/3600)%30 = 15 degrees, the remainder 1800 gives 30 minutes and 0 seconds, so
			// the text is "15° 30' 0\"".
			int longint = (int) Math.round(degrees * 3600);
			// The modulo by 30 keeps the degrees inside one 30-degree sign, and Java's remainder
			// keeps the sign of a negative input, which is why abs is applied when the text is
			// built.
			int rasi = (longint / 3600) % 30;
			int min = Math.abs(longint % 3600);
			int sec = min % 60;
			min = min / 60;

			longStr.append(Math.abs(rasi) + "° ");
			longStr.append(min + "' ");
			sec = (int) Math.round(sec);
			longStr.append(sec + "\"");
		} catch (Exception e) {
			// If anything in the try block throws, the raw value is shown with five decimals
			// instead.
			longStr.append(String.format("%8.5f", degrees));
		}
		return longStr.toString();
	}

	// Each character of the chart string is a sign index written in base 12.
	private ArrayList<String> buildRasiNames() {
		ArrayList<String> rasiNames = new ArrayList<>();
		// Only the first item is used, so the chart string must be at least the first element of
		// this list.
		ArrayList<String> sKundali = panchang.getData().getItems();

		String kundali = sKundali.get(0);
		// The characters '0'–'9', 'a' and 'b' each add one sign name, and any other character adds
		// nothing, which shifts the signs of later rows. For example "0a3" yields the IDS_ari,
		// IDS_aqu and IDS_can strings.
		for (char k : kundali.toCharArray()) {

			switch (k) {
				case '0':
					rasiNames.add(context.getString(R.string.IDS_ari));
					continue;
				case '1':
					rasiNames.add(context.getString(R.string.IDS_tau));
					continue;
				case '2':
					rasiNames.add(context.getString(R.string.IDS_gem));
					continue;
				case '3':
					rasiNames.add(context.getString(R.string.IDS_can));
					continue;
				case '4':
					rasiNames.add(context.getString(R.string.IDS_leo));
					continue;
				case '5':
					rasiNames.add(context.getString(R.string.IDS_vir));
					continue;
				case '6':
					rasiNames.add(context.getString(R.string.IDS_lib));
					continue;
				case '7':
					rasiNames.add(context.getString(R.string.IDS_sco));
					continue;
				case '8':
					rasiNames.add(context.getString(R.string.IDS_sag));
					continue;
				case '9':
					rasiNames.add(context.getString(R.string.IDS_cap));
					continue;
				case 'a':
					rasiNames.add(context.getString(R.string.IDS_aqu));
					continue;
				case 'b':
					rasiNames.add(context.getString(R.string.IDS_pis));
					continue;
				default:
					continue;

			}
		}
		return rasiNames;
	}

	/**
	 * Maps 1 to 27 onto nakshatra name strings; any other number gives an empty string.
	 */
	private String getNakshatraName(int nak) {
		switch (nak) {
			case 1:
				return context.getString(R.string.IDS_Ashwi);
			case 2:
				return context.getString(R.string.IDS_Bhara);
			case 3:
				return context.getString(R.string.IDS_Kritt);
			case 4:
				return context.getString(R.string.IDS_Rohin);
			case 5:
				return context.getString(R.string.IDS_Mriga);
			case 6:
				return context.getString(R.string.IDS_Ardra);
			case 7:
				return context.getString(R.string.IDS_Punar);
			case 8:
				return context.getString(R.string.IDS_Pushy);
			case 9:
				return context.getString(R.string.IDS_Ashle);
			case 10:
				return context.getString(R.string.IDS_Magha1);
			case 11:
				return context.getString(R.string.IDS_PurPh);
			case 12:
				return context.getString(R.string.IDS_UttPh);
			case 13:
				return context.getString(R.string.IDS_Hasta);
			case 14:
				return context.getString(R.string.IDS_Chitr);
			case 15:
				return context.getString(R.string.IDS_Swati);
			case 16:
				return context.getString(R.string.IDS_Visha);
			case 17:
				return context.getString(R.string.IDS_Anura);
			case 18:
				return context.getString(R.string.IDS_Jyesh);
			case 19:
				return context.getString(R.string.IDS_Mula);
			case 20:
				return context.getString(R.string.IDS_PurAs);
			case 21:
				return context.getString(R.string.IDS_UttAs);
			case 22:
				return context.getString(R.string.IDS_Shrav);
			case 23:
				return context.getString(R.string.IDS_Dhani);
			case 24:
				return context.getString(R.string.IDS_Shata);
			case 25:
				return context.getString(R.string.IDS_PurBh);
			case 26:
				return context.getString(R.string.IDS_UttBh);
			case 27:
				return context.getString(R.string.IDS_Revat);
			default:
				return "";
		}
	}

	@Override
	public int getItemCount() {
		return planets.size();
	}

	public class PlanetViewHolder extends RecyclerView.ViewHolder {


		LinearLayout container;
		TextView planetName, retroText, signText, longitudeText, nakshatraText, padaText;

		public PlanetViewHolder(View vw) {
			super(vw);
			container = vw.findViewById(R.id.main_colorLL);
			planetName = vw.findViewById(R.id.tv_plnts1);
			retroText = vw.findViewById(R.id.tv_cr1);
			signText = vw.findViewById(R.id.tv_sign1);
			longitudeText = vw.findViewById(R.id.tv_long1);
			nakshatraText = vw.findViewById(R.id.tv_nak1);
			padaText = vw.findViewById(R.id.tv_pada1);

		}
	}


	public PlanetViewHolder createPlanetViewHolder(ViewGroup viewGroup, int i) {
		View itemView = LayoutInflater.
				from(context).
				inflate(R.layout.row_custom_planets, viewGroup, false);

		return new PlanetViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindPlanet((PlanetViewHolder) holder, position);
	}

	public void bindPlanet(PlanetViewHolder holder, int position) {
		holder.planetName.setText(planetNames.get(position));
		holder.signText.setText(rasiNames.get(position));
		// The window's start-hour value is used as the nakshatra number, so values outside 1 to 27
		// leave the text blank.
		holder.nakshatraText.setText(getNakshatraName(planets.get(position).getStartHour()));
		// Both flags set shows c_r, only inauspicious shows IDS_R, neither shows nothing, and only
		// auspicious shows IDS_C.
		if (planets.get(position).isAuspicious() && planets.get(position).isInauspicious())
			holder.retroText.setText(context.getString(R.string.c_r));
		else if (planets.get(position).isInauspicious())
			holder.retroText.setText(context.getString(R.string.IDS_R));
		else if (!planets.get(position).isAuspicious())
			holder.retroText.setText("");
		else
			holder.retroText.setText(context.getString(R.string.IDS_C));
		// The end-hour value is shown in parentheses in the pada column.
		holder.padaText.setText("(" + planets.get(position).getEndHour() + ")");
		// Even positions are white and odd positions use horoscope_back.
		if (position % 2 != 1)
			holder.container.setBackgroundColor(context.getResources().getColor(R.color.color_white));
		else
			holder.container.setBackgroundColor(context.getResources().getColor(R.color.horoscope_back));
		// The duration value is treated as a longitude and shown as degrees, minutes and seconds
		// within its sign.
		holder.longitudeText.setText(formatDegrees(planets.get(position).getDurationHours()));
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createPlanetViewHolder(parent, viewType);
	}
}
