/*
 * Builds a process-wide lookup from short country keys to flag drawable resource IDs. A static
 * initializer fills it once, when the class is first loaded. Callers read the public static map
 * directly with a key string and get back an Integer resource ID, or null when the key is absent.
 * Most keys are lowercase three-letter codes, but a few are two letters or digit strings, and two
 * drawables can be reached under two keys each. No method wraps the map, so every lookup rule is
 * plain HashMap behaviour.
 */
package com.welravo.instavoice.constants;

import com.welravo.instavoice.R;

import java.util.HashMap;

/**
 * All state lives at class level, so every caller in the process sees the same map, including any
 * entries another caller has added, removed or replaced after loading.
 */
public class CountryFlags {
	
	/**
	 * Public, static and not final: any code can call put or remove on it, or assign a different
	 * map, and everyone sees the change. Keys are matched with String.equals, so lookups are exact
	 * and case-sensitive: get("afg") returns the afghanistan drawable, while get("AFG") or get("
	 * afg") returns null. Unboxing that null into an int throws NullPointerException, so callers
	 * should check for null or call containsKey first.
	 */
	public static HashMap<String, Integer> flagsByCode = new HashMap<String, Integer>();
	/**
	 * Empty constructor; the map does not depend on it, because the static block has already run
	 * by the time any instance can be created.
	 */
	public CountryFlags() {
		
	}
	
	static {
		// The static block runs once, during class initialization, on whichever thread first
		// touches CountryFlags, and class initialization makes the filled map visible to other
		// threads. Later writes get no such guarantee, since HashMap is not synchronized. Each put
		// autoboxes the int resource ID into an Integer, and putting the same key twice would
		// replace the earlier value, so the last put for a key wins.
		flagsByCode.put("afg", R.drawable.afghanistan);
		flagsByCode.put("alb", R.drawable.albania);
		flagsByCode.put("dza", R.drawable.algeria);
		flagsByCode.put("asm", R.drawable.american_samoa);
		flagsByCode.put("and", R.drawable.andorra);
		flagsByCode.put("ago", R.drawable.angola);
		flagsByCode.put("aia", R.drawable.anguilla);
		flagsByCode.put("ata", R.drawable.antarctica);
		flagsByCode.put("atg", R.drawable.antigua_and_barbuda);
		flagsByCode.put("arg", R.drawable.argentina);
		flagsByCode.put("arm", R.drawable.armenia);
		flagsByCode.put("abw", R.drawable.aruba);
		flagsByCode.put("aus", R.drawable.australia);
		flagsByCode.put("aut", R.drawable.austria);
		flagsByCode.put("aze", R.drawable.azerbaijan);
		flagsByCode.put("bhs", R.drawable.bahamas);
		flagsByCode.put("bhr", R.drawable.bahrain);
		flagsByCode.put("bgd", R.drawable.bangladesh);
		flagsByCode.put("brb", R.drawable.barbados);
		flagsByCode.put("blr", R.drawable.belarus);
		flagsByCode.put("bel", R.drawable.belgium);
		flagsByCode.put("blz", R.drawable.belize);
		flagsByCode.put("ben", R.drawable.benin);
		flagsByCode.put("bmu", R.drawable.bermuda);
		flagsByCode.put("btn", R.drawable.bhutan);
		flagsByCode.put("bol", R.drawable.bolivia);
		flagsByCode.put("bih", R.drawable.bosnia_and_herzegovina);
		flagsByCode.put("bwa", R.drawable.botswana);
		flagsByCode.put("bra", R.drawable.brazil);
		// The order of these puts does not affect lookups. A HashMap keeps no insertion order, so
		// iterating over flagsByCode yields entries in hash order, not in the order listed here.
		flagsByCode.put("vgb", R.drawable.virgin_islands_british);
		flagsByCode.put("brn", R.drawable.brunei);
		flagsByCode.put("bgr", R.drawable.bulgaria);
		flagsByCode.put("bfa", R.drawable.burkina_faso);
		flagsByCode.put("mmr", R.drawable.myanmar_burma);
		flagsByCode.put("bdi", R.drawable.burundi);
		flagsByCode.put("khm", R.drawable.cambodja);
		flagsByCode.put("cmr", R.drawable.cameroon);
		flagsByCode.put("can", R.drawable.canada);
		flagsByCode.put("cpv", R.drawable.cape_verde);
		flagsByCode.put("cym", R.drawable.cayman_islands);
		flagsByCode.put("caf", R.drawable.central_african_republic);
		flagsByCode.put("tcd", R.drawable.chad);
		flagsByCode.put("chl", R.drawable.chile);
		flagsByCode.put("chn", R.drawable.china);
		flagsByCode.put("cxr", R.drawable.christmas);
		flagsByCode.put("cck", R.drawable.cocos_keeling);
		flagsByCode.put("col", R.drawable.colombia);
		flagsByCode.put("com", R.drawable.comoros);
		flagsByCode.put("cok", R.drawable.cook_islands);
		flagsByCode.put("crc", R.drawable.costa_rica);
		flagsByCode.put("hrv", R.drawable.croatia);
		flagsByCode.put("cub", R.drawable.cuba);
		flagsByCode.put("cyp", R.drawable.cyprus);
		flagsByCode.put("cze", R.drawable.czech_republic);
		flagsByCode.put("cod", R.drawable.congo_kinshasa_zaire);
		flagsByCode.put("dnk", R.drawable.denmark);
		flagsByCode.put("dji", R.drawable.djibouti);
		flagsByCode.put("dma", R.drawable.dominica);
		flagsByCode.put("dom", R.drawable.dominican_republic);
		flagsByCode.put("ecu", R.drawable.ecuador);
		flagsByCode.put("egy", R.drawable.egypt);
		flagsByCode.put("slv", R.drawable.el_salvador);
		flagsByCode.put("gnq", R.drawable.equatorial_guinea);
		flagsByCode.put("eri", R.drawable.eritrea);
		flagsByCode.put("est", R.drawable.estonia);
		flagsByCode.put("eth", R.drawable.ethiopia);
		flagsByCode.put("flk", R.drawable.falkland_malvinas);
		flagsByCode.put("fro", R.drawable.faroes);
		flagsByCode.put("fji", R.drawable.fiji);
		flagsByCode.put("fin", R.drawable.finland);
		flagsByCode.put("fra", R.drawable.france);
		flagsByCode.put("pyf", R.drawable.french_polinesya);
		flagsByCode.put("gab", R.drawable.gabon);
		flagsByCode.put("gmb", R.drawable.gambia);
		flagsByCode.put("geo", R.drawable.georgia);
		flagsByCode.put("deu", R.drawable.germany);
		// Not every key is a three-letter code. The ghana drawable is stored only under the digit
		// string "233", so get("233") finds it, while any lettered key returns null for it.
		flagsByCode.put("233", R.drawable.ghana);
		flagsByCode.put("gib", R.drawable.gibraltar);
		flagsByCode.put("grc", R.drawable.greece);
		flagsByCode.put("grl", R.drawable.greenland);
		flagsByCode.put("grd", R.drawable.grenada);
		flagsByCode.put("gum", R.drawable.guam);
		flagsByCode.put("gtm", R.drawable.guatemala);
		flagsByCode.put("gin", R.drawable.guinea);
		flagsByCode.put("gnb", R.drawable.guinea_bissau);
		flagsByCode.put("guy", R.drawable.guyana);
		flagsByCode.put("hti", R.drawable.haiti);
		flagsByCode.put("vat", R.drawable.vatican_city);
		flagsByCode.put("hnd", R.drawable.honduras);
		flagsByCode.put("hkg", R.drawable.hong_kong);
		flagsByCode.put("hun", R.drawable.hungary);
		// Two-letter keys also occur: the iceland drawable is stored only under "is", with no
		// three-letter form, so callers must pass exactly "is".
		flagsByCode.put("is", R.drawable.iceland);
		// The india drawable is stored under both "091" and "in", so two keys resolve to the same
		// resource ID, and a reverse lookup from ID to key has no single answer. The leading zero
		// matters: "91" is a different string and returns null.
		flagsByCode.put("091", R.drawable.india);
		flagsByCode.put("in", R.drawable.india);
		flagsByCode.put("idn", R.drawable.indonesia);
		flagsByCode.put("irn", R.drawable.iran);
		flagsByCode.put("irq", R.drawable.iraq);
		flagsByCode.put("irl", R.drawable.ireland);
		flagsByCode.put("imn", R.drawable.isle_of_man);
		flagsByCode.put("isr", R.drawable.israel);
		flagsByCode.put("ita", R.drawable.italy);
		flagsByCode.put("civ", R.drawable.ivory);
		flagsByCode.put("jam", R.drawable.jamaica);
		flagsByCode.put("jpn", R.drawable.japan);
		flagsByCode.put("jey", R.drawable.jersey);
		flagsByCode.put("jor", R.drawable.jordan);
		flagsByCode.put("kaz", R.drawable.kazakhstan);
		flagsByCode.put("ken", R.drawable.kenya);
		flagsByCode.put("kir", R.drawable.kiribati);
		// The kosovo drawable is likewise reachable only through the digit key "381".
		flagsByCode.put("381", R.drawable.kosovo);
		flagsByCode.put("kwt", R.drawable.kuwait);
		flagsByCode.put("kgz", R.drawable.kyrgyzstan);
		flagsByCode.put("lao", R.drawable.laos);
		flagsByCode.put("lva", R.drawable.latvia);
		flagsByCode.put("lbn", R.drawable.lebanon);
		flagsByCode.put("lso", R.drawable.lesotho);
		flagsByCode.put("lbr", R.drawable.liberia);
		flagsByCode.put("lby", R.drawable.libya);
		flagsByCode.put("lie", R.drawable.liechtenstein);
		flagsByCode.put("ltu", R.drawable.lithuania);
		flagsByCode.put("lux", R.drawable.luxembourg);
		flagsByCode.put("mac", R.drawable.macao);
		flagsByCode.put("mkd", R.drawable.macedonia);
		flagsByCode.put("mdg", R.drawable.madagascar);
		flagsByCode.put("mwi", R.drawable.malawi);
		flagsByCode.put("mys", R.drawable.malaysia);
		flagsByCode.put("mdv", R.drawable.maldives);
		flagsByCode.put("mli", R.drawable.mali);
		flagsByCode.put("mlt", R.drawable.malta);
		flagsByCode.put("mhl", R.drawable.marshall_islands);
		flagsByCode.put("mrt", R.drawable.mauritania);
		flagsByCode.put("mus", R.drawable.mauritius);
		flagsByCode.put("myt", R.drawable.mayotte);
		flagsByCode.put("mex", R.drawable.mexico);
		flagsByCode.put("fsm", R.drawable.micronesia);
		flagsByCode.put("mda", R.drawable.moldova);
		flagsByCode.put("mco", R.drawable.monaco);
		flagsByCode.put("mng", R.drawable.mongolia);
		flagsByCode.put("mne", R.drawable.montenegro);
		flagsByCode.put("msr", R.drawable.montserrat);
		flagsByCode.put("mar", R.drawable.morocco);
		flagsByCode.put("moz", R.drawable.mozambique);
		flagsByCode.put("nam", R.drawable.namibia);
		flagsByCode.put("nru", R.drawable.nauru);
		flagsByCode.put("npl", R.drawable.nepal);
		flagsByCode.put("nld", R.drawable.netherlands);
		flagsByCode.put("ant", R.drawable.netherlands_antilles);
		flagsByCode.put("ncl", R.drawable.new_caledonia);
		flagsByCode.put("nzl", R.drawable.new_zealand);
		flagsByCode.put("nic", R.drawable.nicaragua);
		flagsByCode.put("ner", R.drawable.niger);
		flagsByCode.put("nga", R.drawable.nigeria);
		flagsByCode.put("niu", R.drawable.niue);
		flagsByCode.put("nfk", R.drawable.norfolk);
		flagsByCode.put("prk", R.drawable.north_korea);
		flagsByCode.put("mnp", R.drawable.northern_mariana);
		flagsByCode.put("nor", R.drawable.norway);
		flagsByCode.put("omn", R.drawable.oman);
		flagsByCode.put("pak", R.drawable.pakistan);
		flagsByCode.put("plw", R.drawable.palau);
		flagsByCode.put("pan", R.drawable.panama);
		flagsByCode.put("png", R.drawable.papua_new_puinea);
		flagsByCode.put("pry", R.drawable.paraguay);
		flagsByCode.put("per", R.drawable.peru);
		flagsByCode.put("phl", R.drawable.philippines);
		flagsByCode.put("pcn", R.drawable.pitcairn);
		flagsByCode.put("pol", R.drawable.poland);
		flagsByCode.put("prt", R.drawable.portugal);
		flagsByCode.put("pri", R.drawable.puerto_rico);
		flagsByCode.put("qat", R.drawable.qatar);
		flagsByCode.put("cog", R.drawable.congo_brazzaville);
		flagsByCode.put("rou", R.drawable.romania);
		flagsByCode.put("rus", R.drawable.russian_federation);
		flagsByCode.put("rwa", R.drawable.rwanda);
		flagsByCode.put("blm", R.drawable.saint_barthelemy);
		flagsByCode.put("shn", R.drawable.saint_helena);
		flagsByCode.put("kna", R.drawable.st_kitts_and_nevis);
		flagsByCode.put("lca", R.drawable.saint_lucia);
		flagsByCode.put("maf", R.drawable.saint_martin_french);
		flagsByCode.put("spm", R.drawable.saint_pierre_and_miquelon);
		flagsByCode.put("vct", R.drawable.st_vincent_and_the_grenadines);
		flagsByCode.put("wsm", R.drawable.samoa);
		flagsByCode.put("smr", R.drawable.san_marino);
		flagsByCode.put("stp", R.drawable.sao_tome_and_principe);
		flagsByCode.put("sau", R.drawable.saudi_arabia);
		flagsByCode.put("sen", R.drawable.senegal);
		flagsByCode.put("srb", R.drawable.serbia_yugoslavia);
		flagsByCode.put("syc", R.drawable.seychelles);
		flagsByCode.put("sle", R.drawable.sierra_leone);
		flagsByCode.put("sgp", R.drawable.singapore);
		flagsByCode.put("svk", R.drawable.slovakia);
		flagsByCode.put("svn", R.drawable.slovenia);
		flagsByCode.put("slb", R.drawable.solomon_islands);
		flagsByCode.put("som", R.drawable.somaliland);
		flagsByCode.put("zaf", R.drawable.south_africa);
		flagsByCode.put("kor", R.drawable.south_korea);
		flagsByCode.put("esp", R.drawable.spain);
		flagsByCode.put("lka", R.drawable.sri_lanka);
		flagsByCode.put("sdn", R.drawable.sudan);
		flagsByCode.put("sur", R.drawable.suriname);
		flagsByCode.put("swz", R.drawable.swaziland);
		flagsByCode.put("swe", R.drawable.sweden);
		flagsByCode.put("che", R.drawable.switzerland);
		flagsByCode.put("syr", R.drawable.syria);
		flagsByCode.put("twn", R.drawable.taiwan);
		flagsByCode.put("tjk", R.drawable.tajikistan);
		flagsByCode.put("tza", R.drawable.tanzania);
		flagsByCode.put("tha", R.drawable.thailand);
		flagsByCode.put("tls", R.drawable.timor_leste);
		flagsByCode.put("tgo", R.drawable.togo);
		flagsByCode.put("tkl", R.drawable.tokelau);
		flagsByCode.put("ton", R.drawable.tonga);
		flagsByCode.put("tto", R.drawable.trinidad_and_tobago);
		flagsByCode.put("tun", R.drawable.tunisia);
		flagsByCode.put("tur", R.drawable.turkey);
		flagsByCode.put("tkm", R.drawable.turkmenistan);
		flagsByCode.put("tca", R.drawable.turks_and_caicos_islands);
		flagsByCode.put("tuv", R.drawable.tuvalu);
		flagsByCode.put("uga", R.drawable.uganda);
		flagsByCode.put("ukr", R.drawable.ukraine);
		flagsByCode.put("are", R.drawable.uae);
		flagsByCode.put("gbr", R.drawable.uk);
		// As with india, the usa drawable sits under two keys, "001" and "us", so removing one
		// leaves the other working. Neither "1" nor "01" matches "001", because keys are compared
		// as whole strings.
		flagsByCode.put("001", R.drawable.usa);
		flagsByCode.put("us", R.drawable.usa);
		flagsByCode.put("ury", R.drawable.uruguay);
		flagsByCode.put("vir", R.drawable.virgin_islands_us);
		flagsByCode.put("uzb", R.drawable.uzbekistan);
		flagsByCode.put("vut", R.drawable.vanutau);
		flagsByCode.put("ven", R.drawable.venezuela);
		flagsByCode.put("vnm", R.drawable.viet_nam);
		flagsByCode.put("wlf", R.drawable.wallis_and_futuna);
		flagsByCode.put("yem", R.drawable.yemen);
		flagsByCode.put("zmb", R.drawable.zambia);
		// This put ends the initializer. From here on, size() counts keys rather than distinct
		// drawables, so it is larger than the number of flags because india and usa each appear
		// twice.
		flagsByCode.put("zwe", R.drawable.zimbabwe);

	}

}
