/*
 * Orders AppInfoAM entries by the chosen TypeSort: names ascending, total sizes and install dates
 * descending.
 */
package booster.cleaner.optimizer.utils;

import booster.cleaner.optimizer.enumerations.TypeSort;
import booster.cleaner.optimizer.models.AppInfoAM;

import java.util.Comparator;

public class CustomComparator implements Comparator<AppInfoAM> {
	
	private TypeSort typeSort;
	
	public CustomComparator(TypeSort typeSort){
		this.typeSort = typeSort;
	}
	
	@Override
	public int compare(AppInfoAM o1, AppInfoAM o2) {
		switch (typeSort) {
		case NAME:
			return o1.getNameApp().compareTo(o2.getNameApp());
		case SIZE:
			// The arguments are swapped to get descending order; a missing size counts as 1
			// through getTotalSizeApp.
			return Long.valueOf(AppUtils.getTotalSizeApp(o2)).compareTo(AppUtils.getTotalSizeApp(o1));
		case DATE:
			return o2.getDateInstall().compareTo(o1.getDateInstall());
		default:
			return -1;
		}
	}

}
