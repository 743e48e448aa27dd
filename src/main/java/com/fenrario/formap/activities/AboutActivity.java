/*
 * Shows a screen with the app version and access level, a close button and a button that opens a
 * fixed change log. Both buttons route through the single onClick, which tells them apart by view
 * id. onCreate applies the theme, inflates the layout, wires the listeners and fills the version
 * label.
 */
package com.fenrario.formap.activities;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenrario.formap.R;

import app.dialogs.DialogUtils;
import app.util.AppConfig;

public class AboutActivity extends Activity implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button1) {
			finish();
		} else if (v.getId() == R.id.changes) {
			// The change log is a hard-coded Russian text, shown as-is in a dialog.
			String text = "Версия 31.03.2021 г.:\n"
					+ "-оптимизация работы версии от 09.10.2019 г.\n"
					+ "\n"
					+ "Версия от 09.10.2019 г.:\n"
					+ "-модуль загонной охоты.\n"
					+ "-модуль съемки поврежденных деревьев (съёмка группы объектов) с возможностью привязки атрибутивной (таксационной) информации к каждому объекту (пользователь имеет возможность самостоятельно формировать/ редактировать базу данных – вносить дополнительные показатели/ удалять показатели типового шаблона). Экспорт данных по деревьям (группам объектов) в виде Excel отчёта установленной формы с координатами объектов (поврежденных деревьев), атрибутивными (таксационными) данными.\n"
					+ "-изменения: расцветки линейных и текстовых слоев; цвета заливки, типа заливки для полигональных слоев. Изменения толщины линий. Изменения масштабов отображения слоев на карте.\n"
					+ "-оптимизация работы версии от 16.03.2019 г.\n"
					+ "\n"
					+ "Версия 16.03.2019 г.:\n"
					+ "-оптимизация работы версии от 09.10.2018 г.\n"
					+ "\n"
					+ "Версия 09.10.2018 г.:\n"
					+ "-оптимизация работы версии от 25.06.2018 г.\n"
					+ "\n"
					+ "Версия 25.06.2018 г.:\n"
					+ "-оптимизация работы версии от 09.01.2017 г.\n"
					+ "-обновление интерфейса работы с \"Главным меню\", \"Меню второго уровня\" (открытие \"Главного меню\", \"Меню второго уровня\" движением пальца от левого края экрана телефона к центру, открытие меню \"Настроек\" движением пальца от правого края телефона к центру).";
			DialogUtils.showDialog(this, "Список изменений", text, null);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Each time the activity is told of a configuration change, it requests portrait again.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate and setContentView, so the inflated views
		// pick it up.
		AppConfig.applyTheme(this, true, false);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_about);
		setTitle("О программе");

		this.findViewById(R.id.button1).setOnClickListener(this);
		this.findViewById(R.id.changes).setOnClickListener(this);
		// Limited access adds nothing after the version, while any other level appends
		// "(профессиональная)" and a line break. For version 2.1 at Limited, the label reads
		// "Версия 2.1  31.03.2021".
		String version = String.format("Версия %s %s 31.03.2021", AppConfig.getAppVersion(this),
				AppConfig.accessLevel == AppConfig.AccessLevel.Limited ? "" : "(профессиональная)\n");

		TextView textView = (TextView) findViewById(R.id.textView1);
		textView.setText(version);
		// setPadding takes raw pixels, so the spacing does not scale with screen density.
		textView.setPadding(5, 10, 5, 10);
	}
}
