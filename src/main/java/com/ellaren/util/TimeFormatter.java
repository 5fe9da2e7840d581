/*
 * Formats times and elapsed durations as Portuguese display text. formatDateTime renders an epoch
 * time in the default time zone. formatRemainingTime turns a duration into its largest whole unit,
 * prefixed by "HÁ".
 */
package com.ellaren.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeFormatter {

	private static final SimpleDateFormat DATETIME_FORMATTER = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);

	private static final SimpleDateFormat DATETIME_FORMATTER_SHORT = new SimpleDateFormat("yyyyMMddHHmm", Locale.US);

	public static String formatDateTime(long ms) {
		Date date = new Date(ms);
		
		// A new formatter is built per call with the default locale and time zone, and the time
		// part uses hyphens instead of colons.
		SimpleDateFormat sdf = new SimpleDateFormat(
				"dd-MM-yyyy HH-mm-ss");
		
		return sdf.format(date);
		
	}
	
	public static String formatRemainingTime(long ms) {
			
		String nomeMetrica;
		StringBuffer tempoHaBuffer;
		
		tempoHaBuffer = new StringBuffer();
		
		// Anything under one second, including negative values, returns "AGORA".
		if (ms < 1000) {
			
			return "AGORA";
			
		} else {
		
			// Units are tried from days down to seconds with integer division, so the first unit
			// with at least one whole count wins and the rest is dropped. For example, 90,000 ms
			// gives 0 days, 0 hours and 1 minute, which is "HÁ 1 MINUTO".
			long numeroDias = ms / (24 * 60 * 60 * 1000);
			
			if (numeroDias > 0) {
				
				nomeMetrica = " DIA";
				
				// Counts above one add the plural S. For example, 2 days gives "HÁ 2 DIAS ", and
				// only the day branch ends with a space.
				if (numeroDias > 1) {
					
					nomeMetrica += "S";
					
				}
				
				tempoHaBuffer.append(numeroDias).append(nomeMetrica);
			
				return "H\u00C1 " + tempoHaBuffer.toString() + " ";
				
			} else {
				
				long numeroHoras = ms / (60 * 60 * 1000);

				if (numeroHoras > 0) {
					
					nomeMetrica = " HORA";
					
					if (numeroHoras > 1) {
						
						nomeMetrica += "S";
						
					}
					
					tempoHaBuffer.append(numeroHoras).append(nomeMetrica);
				
					return "H\u00C1 " + tempoHaBuffer.toString();
									
				} else {

					long numeroMinutos = ms / (60 * 1000);

					if (numeroMinutos > 0) {
						
						nomeMetrica = " MINUTO";
						
						if (numeroMinutos > 1) {
							
							nomeMetrica += "S";
							
						}
						
						tempoHaBuffer.append(numeroMinutos).append(nomeMetrica);
					
						return "H\u00C1 " + tempoHaBuffer.toString();
						
					} else {
						
						// Here ms is between 1,000 and 59,999, so at least one second is counted
						// and the unit is always SEGUNDOS. For example, 5,000 ms gives "HÁ 5
						// SEGUNDOS".
						long numeroSegundos = ms / (1000);

						if (numeroSegundos > 0) {
							
							nomeMetrica = " SEGUNDOS";
							
							tempoHaBuffer.append(numeroSegundos).append(nomeMetrica);
						
						} 
							
							return "H\u00C1 " + tempoHaBuffer.toString();

					}
				
				}
			
			}

		}
		
	}
	
}
