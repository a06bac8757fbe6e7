package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

public class SeriesRenderer extends BaseValue {

	public NodeList items = null;
	public Geometry.Rect2 bounds = null;
	public float cellSpacing = 0;
	public float endValue = 0;
	public float minValue2 = 0;
	public float countY = 0;
	public float[] values = null;
	public float radius = 0;
	public NodeList legendNode = null;
	public NodeList maxBuffer = null;

	// Uses the explicit title, else the first series' literal name, else its first cached string point, else a default.
	public MutableString getChartTitle( ShapeRoot shapeRoot ) {
		MutableString result = null;
		MutableString chartTitle = new MutableString( "Chart Title" );
		SeriesInfo chartSpace = shapeRoot != null && shapeRoot.chartSpace != null ? shapeRoot.chartSpace.chart : null;
		TitleElement title = chartSpace != null ? chartSpace.title : null;
		TitleTextElement titleText = title != null ? title.text : null;
		RichText richText = titleText != null ? titleText.richText : null;
		// An explicit title on the shape root wins over anything stored in the chart.
		if( shapeRoot != null && shapeRoot.title != null )
			result = shapeRoot.title;
		else {
			PlotArea plotArea = chartSpace != null ? chartSpace.plotArea : null;
			ChartBase _chartType = (ChartBase)ArchiveCodec.itemAt( plotArea != null ? plotArea.charts : null, 0 );
			SeriesBase _series = (SeriesBase)ArchiveCodec.itemAt( _chartType != null ? _chartType.series : null, 0 );
			SeriesDataSource serTx = _series != null ? _series.seriesText : null;
			ValueLiteral strLit = serTx != null ? serTx.literal : null;
			MutableString strVal = strLit != null ? strLit.value : null;
			if( strVal != null ) {
				result = strVal;
				// Returns at once so a literal name is never replaced by a cached point or the
				// default.
				return result;
			}
			else if( richText != null || ( strVal == null && richText == null ) ) {
				StringReference strRef = serTx != null ? serTx.stringReference : null;
				StringCache strCache = strRef != null ? strRef.stringCache : null;
				PointElement ptVal = (PointElement)ArchiveCodec.itemAt( strCache != null ? strCache.points : null, 0 );
				SecondValueLiteral strVal2 = ptVal != null ? ptVal.value : null;
				if( strVal2 != null )
					result = strVal2.value;
				if( result != null )
					return result;
			}

			// Falls back to the default text only when neither a literal name nor a first cached
			// string point exists.
			result = chartTitle;
		}
		return result;
	}

	public boolean hasSeriesName( EmptyElement _seriesAxis ) {
		boolean isSeriesName = false;

		// Null or any non-axis element yields false.
		if( _seriesAxis instanceof ChartAxis ) {
			LabelContent seriesAxis2 = ((ChartAxis)_seriesAxis).labelContent;
			isSeriesName = seriesAxis2 != null && seriesAxis2.seriesName != null;
		}
		return isSeriesName;
	}

	public boolean isEnabled2( ChartBase eqBase ) {
		boolean enabled = false;

		// Counts as enabled only when the flag element exists and is set; a missing flag reads as
		// false.
		if( eqBase instanceof FlaggedChart ) {
			FlaggedChart ledCntr = (FlaggedChart)eqBase;
			BooleanElement ledStyle = ledCntr != null ? ledCntr.flag : null;
			enabled = ledStyle != null && ledStyle.value;
		}
		return enabled;
	}

	/**
	 * Returns null as soon as any link from shape root to plot area is missing.
	 */
	public NodeList getPlotNode( ShapeRoot shapeRoot ) {
		NodeList result = null;
		ChartSpace chartSpace = shapeRoot != null ? shapeRoot.chartSpace : null;
		SeriesInfo chart = chartSpace != null ? chartSpace.chart : null;
		PlotArea plotArea = chart != null ? chart.plotArea : null;
		result = plotArea != null ? plotArea.charts : null;

		return result;
	}

	public boolean hasCategoryName( EmptyElement _catAxis ) {
		boolean isCatName = false;

		if( _catAxis instanceof ChartAxis ) {
			LabelContent numLit = ((ChartAxis)_catAxis).labelContent;
			isCatName = numLit != null && numLit.categoryName != null;
		}
		return isCatName;
	}

	public ShapeProperties3 getDataSource( EmptyElement ediable ) {
		// Null input and any unlisted element type both fall through to null.
		if( ediable instanceof SeriesBase )
			return ((SeriesBase)ediable).shapeProperties;
		else if( ediable instanceof LegendElement )
			return ((LegendElement)ediable).shapeProperties;
		else if( ediable instanceof TrendlineElement )
			return ((TrendlineElement)ediable).shapeProperties;
		else if( ediable instanceof ChartAxis )
			return ((ChartAxis)ediable).shapeProperties;
		else if( ediable instanceof ChartSpace )
			return ((ChartSpace)ediable).shapeProperties;
		else if( ediable instanceof DataLabelElement )
			return ((DataLabelElement)ediable).shapeProperties;
		else if( ediable instanceof PlotArea )
			return ((PlotArea)ediable).shapeProperties;
		else if( ediable instanceof GridlinesElement )
			return ((GridlinesElement)ediable).shapeProperties;
		else if( ediable instanceof DropLinesElement )
			return ((DropLinesElement)ediable).shapeProperties;
		else if( ediable instanceof UpDownBarElement )
			return ((UpDownBarElement)ediable).shapeProperties;
		else if( ediable instanceof ErrorBarsElement )
			return ((ErrorBarsElement)ediable).shapeProperties;
		else if( ediable instanceof ShapePropertiesElement )
			return ((ShapePropertiesElement)ediable).shapeProperties;
		else {
			return null;
		}
	}

	// Releases the held lists together with their children.
	@Override
	public void dispose() {
		// Each list's children are released before the list is cleared; nulling the field
		// afterwards means a repeated dispose skips the clear.
		ArchiveCodec.releaseChildren( items );
		if( items != null ) {
			items.clear();
			items = null;
		}
		ArchiveCodec.releaseChildren( legendNode );
		if( legendNode != null ) {
			legendNode.clear();
			legendNode = null;
		}
		ArchiveCodec.releaseChildren( maxBuffer );
		if( maxBuffer != null ) {
			maxBuffer.clear();
			maxBuffer = null;
		}
	}
}
