package com.fenrario.formap.activities;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import app.text.TextUtil;
import app.activity.BaseActivity;
import app.util.AppConfig;

/**
 * Full-screen compass drawn from orientation sensor readings; values[0] is taken as the bearing in
 * degrees.
 */
public class CompassActivity extends BaseActivity {
	
	//view
	public CompassView compassView;
	//данные для рисования
	public float sensorValues[];
	
	//сенсоры
    public SensorManager sensorManager;
	public Sensor sensor;
	//слушатель сенсора
	public final SensorEventListener sensorListener = new SensorEventListener() {

	    @Override
	    public void onSensorChanged(SensorEvent event) {
	    	// Only the latest reading is kept; invalidate schedules onDraw to show it.
	    	sensorValues = event.values;
	    	//проверка и перерисовка
	    	if(compassView != null) compassView.invalidate();
	    }

	    @Override
	    public void onAccuracyChanged(Sensor sensor, int accuracy) {
	    }
	};
	
	public void onCreate(Bundle icicle) {
		AppConfig.applyTheme(this, true, true);
		super.onCreate(icicle);
		
		//получение сенсоров
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		
		//установка заголовка
		setTitle("Компас");
		
		//создание активити
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		
		//View контент
		compassView = new CompassView(this);
		linearLayout.addView(compassView);
		
		setContentView(linearLayout);
	}
	
	@Override
    public void onResume() {
        super.onResume();
        
        //установка слушателя сенсоров
        sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_GAME);
    }
	
	@Override
    public void onStop() {
        sensorManager.unregisterListener(sensorListener);
        super.onStop();
    }
	
    //рисование View
	public class CompassView extends View {
		public Paint northPaint = new Paint();   //север
		public Paint southPaint = new Paint();   //юг
		public Path northPath = new Path();      //север
		public Path southPath = new Path();      //юг
		/**
		 * The paths are built from the radius at the first draw and are not rebuilt when the size
		 * changes later.
		 */
		public boolean pathsReady = false;       //true, если север и юг созданы (чтоб 1 раз создавать при ручном перерисоваывании)
		public Paint ringPaint;                  //кольцо
		public Paint textPaint;                  //подписи на кольце
		public int textHeight;                   //высота текста подписей на кольце
		public Paint headingPaint;               //цвет текста под кольцом (1)
		public Paint labelPaint;                 //цвет текста под кольцом (2)
		public int labelHeight;                  //размер текста под кольцом

		@Override
		public void onDraw(Canvas canvas) {
			//чистим фон
			canvas.drawColor(Color.WHITE);

			//получаем размеры
			Rect rect = canvas.getClipBounds();
			int width = rect.width();
			int height = rect.height();
			
			//новый (внутренний) радиус для рисования стрелок и шкалы
	        float radius = (Math.min(width, height) / 2.0f) - 25;
	        
	        //создание путей для стрелок
	        if(!pathsReady) {
	        	//размер стрелок
				int sizeN = (int) radius - 15;
				//север = синий
				northPath.moveTo(0, -sizeN);
				// Arrow half-width is a fifth of its length: sizeN 200 gives 40.
				northPath.lineTo(-sizeN/5, 0);
				northPath.lineTo(sizeN/5, 0);
				northPath.close();

				//юг = красный
				southPath.moveTo(-sizeN/5, 0);
				southPath.lineTo(0, sizeN);
				southPath.lineTo(sizeN/5, 0);
				southPath.close();
				pathsReady = true;
	        }

	        //координаты центра
			int x = width / 2;
			int y = height / 2;
			//если ориентация портретная
			boolean portrait = width < height;
			//если портретная - центр уменьшаем (для стрелок), внизу ещё 1 текст
			if(portrait) y -= labelHeight;
			
			float bearing = 0;
			//направление стрелок
			if(sensorValues != null) bearing = sensorValues[0];
			
			//стрелки (север и юг)
			//перерисовка и наклон
			canvas.save();
			canvas.translate(x, y);
			// Rotating by minus the bearing keeps the north arrow pointing north as the device
			// turns.
			canvas.rotate(-bearing);
			//стрелки
			canvas.drawPath(northPath, northPaint);
			canvas.drawPath(southPath, southPaint);
	        
			//кольцо
	        RectF rectf = new RectF(x - radius, y - radius, x + radius, y + radius);
	        canvas.restore();
	        canvas.save();
	        //старт кольца от южного полюса, так что поворачиваем на 180
	        canvas.rotate(180, x, y);
	        //отрисовка кольца
	        for (int degree = -180; degree < 180; degree+=5) {
	        	// Each pass draws one tick at the top of the ring and then turns the canvas 5°, so
	        	// 72 passes cover the circle.
	        	int deg = degree;
	        	
	        	//длина отметки
	            int marker_len = 5;
	            
	            //отрисовка градусов
	            if(degree % 30 == 0) {
	            	// Every 30° gets a 10 px tick and a label, other multiples of 10° get 5 px,
	            	// and the rest get 3 px.
	            	marker_len = 10;
	            	//градусы от 0 до 360
	            	if(deg < 0) deg += 360;
	            	
	                //отрисовка текста сверху (вне кольца)
		            PointF textPoint = new PointF(x - textPaint.measureText(String.valueOf(deg)) / 2.0f,
	                		                      rectf.top + 1 - textHeight/2);
		            canvas.drawText(String.valueOf(deg), textPoint.x, textPoint.y, textPaint);
	            }

	            
	            //отрисовка полоски (меньше для кратных 10 градусам)
	            if(degree % 10 != 0)
	                marker_len = 3;

	            //рисование отметки шкалы
	            canvas.drawLine(x, (int) rectf.top + 10,
	            		        x, (int) rectf.top + 10 - marker_len, ringPaint);
	            
	            canvas.rotate(5, x, y);
	        }
	        canvas.restore();
	        
			//отрисовка текста
	        if(portrait) {
	        	//координаты для отображения текста
	        	int tx = x; //центр экрана
	        	int ty = canvas.getHeight() - labelHeight; //отступ снизу на высоту текста
				
	        	//направление и высчитывание азимута (направление, например СВ)
				String compasLabel = "";
				// Quadrant of the bearing selects the rhumb: 135 gives 1, "ЮВ", and yAzimuth 180 -
				// 135 = 45. 200 gives 2, "ЮЗ", and 200 - 180 = 20.
				int corner = (int)(bearing % 360 / 90);
				if(corner == 0) compasLabel = "СВ";
				if(corner == 1) compasLabel = "ЮВ";
				if(corner == 2) compasLabel = "ЮЗ";
				if(corner == 3) compasLabel = "СЗ";
				
				//азимут - угол между направлением на север и направлением движения
				float yAzimuth = 0;
				if(corner == 0 || corner == 2) {
					//север - 0 градусов
					yAzimuth = bearing % 360 - 90*corner;
				}
				else {
					//юг - 0 градусов (переворачиваем)
					yAzimuth = 90*(corner+1) - bearing % 360;
				}
				
				//строка вида: A: {азимут}°; R:{румб}:{азимут}°
				String text = String.format("A: %.1f\u00B0; R: %s",
						bearing,
						TextUtil.newBuilder(compasLabel)
				            .append(String.format(":%.1f\u00B0", yAzimuth))
				            .toString());
				
				//отрисовка текста
	            canvas.drawText(text, tx, ty, headingPaint);
	            // The stroked green copy is drawn first so the filled black text sits over it as
	            // an outline.
	            canvas.drawText(text, tx, ty, labelPaint);
	        }
		}
		
		/**
		 * Задание параметров View и рисовальщиков (кисти)
		 * @param context
		 */
		public CompassView(Context context) {
			super(context);

			//север = синий, юг = красный
			northPaint.setAntiAlias(true);
			northPaint.setColor(Color.BLUE);
			northPaint.setStyle(Paint.Style.FILL);
			southPaint.setAntiAlias(true);
			southPaint.setColor(Color.RED);
			southPaint.setStyle(Paint.Style.FILL);
			//шкала = чёрный, для теней = серый
			ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			ringPaint.setColor(Color.BLACK);
			ringPaint.setAlpha(200);
			ringPaint.setStrokeWidth(1);
			ringPaint.setStyle(Paint.Style.STROKE);
			float shadowRadius = 2.0f; float shadowDx = 1.0f; float shadowDy = 1.0f;
			ringPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, Color.GRAY);
			//цвет текста на шкале
			textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			textPaint.setColor(Color.BLACK);
			textPaint.setFakeBoldText(true);
			textPaint.setSubpixelText(true);
			textPaint.setTextAlign(Paint.Align.LEFT);
			textPaint.setTextSize(14);
			//высота текста для разметки (получается при старте)
			textHeight = (int) textPaint.measureText("yY");
			//цвет текста под шкалой (внизу экрана)
			labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			labelPaint.setStyle(Paint.Style.FILL);
			labelPaint.setColor(Color.BLACK);
			labelPaint.setSubpixelText(true);
			labelPaint.setTextSize(20);
			labelPaint.setTextAlign(Paint.Align.CENTER);
			//цвет текста под шкалой (тень)
			headingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			headingPaint.setColor(Color.argb(0xff, 0x90, 0xEE, 0x90));
			headingPaint.setTextSize(20);
			headingPaint.setStrokeWidth(3);
			headingPaint.setStyle(Paint.Style.STROKE);
			headingPaint.setTextAlign(Paint.Align.CENTER);
			labelHeight = (int) labelPaint.measureText("yY");
			headingPaint.setSubpixelText(true);
		}
		
		@Override
		public void onAttachedToWindow() {
			super.onAttachedToWindow();
		}
		
		@Override
		public void onDetachedFromWindow() {
			super.onDetachedFromWindow();
		}
		
		@Override
		public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		    //установка стандартных значений
		    final int measuredWidth = View.getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		    final int measuredHeight = View.getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		    // Both sides are forced to EXACTLY so the view takes all the space its parent offers.
		    super.onMeasure(
		        MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY),
		        MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY));
		}
	}
	
}
