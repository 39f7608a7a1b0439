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
		int x;
		switch (typeSort) {
		case NAME:
			return o1.getNameApp().compareTo(o2.getNameApp());
		case SIZE:
			x = Long.valueOf(AppUtils.getTotalSizeApp(o2)).compareTo(AppUtils.getTotalSizeApp(o1));
			return x;
		case DATE:
			x =  o2.getDateInstall().compareTo(o1.getDateInstall());
			return  x;
		default:
			return -1;
		}
	}

}
