package es.zalvetro.draw;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import es.zalvetro.activities.resources.ResourceTabsActivity;
import es.zalvetro.model.Project;
import es.zalvetro.model.Resource;
import es.zalvetro.model.ResourcePart;
import es.zalvetro.model.ResourceToDraw;
import es.zalvetro.model.Task;
import es.zalvetro.util.DateUtil;
import es.solbetor.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Vista en la que se dibuja el diagrama de Gantt
 */
public class ResourceDrawView extends View {
    /**
     * Objeto proyecto
     */
    private Project pr;
    private Date cFirstDate;
    private Date cLastDate;
    /**
     * Numero de recursos que contiene el proyecto
     */
    private int numResources;
    /**
     * Ancho de la vista
     */
    private int width;
    /**
     * Alto de la vista
     */
    private int height;
    private int x;
    private int y;
    private int margin;
    private int dblMargin;
    private int listWidth;
    private int listHeight;
    private int listY;
    private int ganttX;
    private int ganttWidth;
    private float firstResource;
    private int maxResources;
    private int zoomLevel;
    private final int MAXZOOM = 25;
    private final int MINZOOM = 2;
    /**
     * Altura en pixels del texto
     */
    private int txtSize;
    private Rect[] plusMinus;
    private boolean[] plusMinusPush;
    private int plusMinusSize;
    private boolean listPush;
    private boolean graphPush;
    private float lastX;
    private float lastY;
    private List<Boolean> habiles = new ArrayList<Boolean>();
    private ShapeDrawable background;
    /**
     * Lista de recursos del proyecto
     */
    List<ResourceToDraw> resources;

    private Rect[] rectResources;
    /**
     * Densidad de pixels
     */
    float density;
    private int numDays;
    private static final boolean TEXTIN = false, RESIZE = true,
            NORESIZE = false;
    Context ctx;
    /**
     * Constructor de clase
     *
     * @param context Context
     * @param project Project
     * @param viewWidth int
     * @param viewHeight int
     * @param dens    float
     */
    public ResourceDrawView(Context context, Project project, int viewWidth, int viewHeight,
                            float dens) {
        super(context);
        ctx = context;
        pr = project;
        resources = pr.getResourceList(true);
        numResources = resources.size();

        // viewWidth is stored as the view width and viewHeight as the height. Every later layout value
        // follows that order: half of viewWidth goes to the list and half to the chart.
        width = viewWidth;
        height = viewHeight;
        x = 0;
        y = 0;
        density = dens;
        txtSize = 12;
        margin = 7;
        listY = 32;
        // Sizes are given in dp and scaled by density. At density 2 this gives txtSize 24, margin
        // 14 and listY 64, so plusMinusSize is 24 + 28 = 52 px.
        txtSize = (int) (12 * dens);
        margin = (int) (7 * dens);
        listY = (int) (32 * dens);
        dblMargin = 2 * margin;
        plusMinusSize = txtSize + dblMargin;
        zoomLevel = pr.getZoomLevel();

        cFirstDate = new Date();
        cFirstDate = pr.getStartDate();
        // The lower the zoom, the more days of padding go before the project start. At zoomLevel
        // 10 the first visible day is 25 - 10 + 1 = 16 days before it.
        int padding = MAXZOOM - zoomLevel + 1;
        //  Añado dias "de relleno" al inicio
        cFirstDate = DateUtil.dateAddDays(cFirstDate, -padding);
        calcDates(cFirstDate);
        listWidth = (int) (viewWidth * 0.5) - plusMinusSize;
        listHeight = viewHeight - listY;
        // This is how many rows fit below the header. At density 2 with a 700 px listHeight, 700 /
        // 52 = 13 rows.
        maxResources = listHeight / (txtSize + dblMargin);
        ganttX = listWidth + plusMinusSize + 1;
        ganttWidth = (int) (viewWidth * 0.5);
        background = new ShapeDrawable(new RectShape());
        background.getPaint().setColor(Color.WHITE);
        background.setBounds(x, y, x + viewWidth, y + viewHeight);
        listPush = false;
        graphPush = false;
        firstResource = 0;
    }

    @Override
    /**
     * Metodo onDraw Dibuja el grafico
     *
     * @param canvas Lienzo sobre el que se dibuja
     */
    protected void onDraw(Canvas canvas) {
        // The resource list is refreshed on every draw, so numResources can change between frames.
        // The arrays sized from it are therefore rebuilt on every draw as well.
        resources = pr.updateResourceList(resources);
        numResources = resources.size();
        ganttX = listWidth + plusMinusSize + 1;
        ganttWidth = width - ganttX;
        // This is the height of the visible rows, used to limit the shading of non-working days.
        // At 13 visible rows of 52 px it is 676 px.
        int maxY = (txtSize + dblMargin)
                * Math.min(numResources - (int) firstResource, maxResources);
        drawBackground(maxY, canvas);
        int cntRes = 0;
        // drawPlus stores each row's touch box here by absolute resource index. singleTouchEvent
        // reads and writes both arrays with the same indices, so they must hold numResources
        // entries.
        plusMinus = new Rect[numResources];
        plusMinusPush = new boolean[numResources];
        rectResources = new Rect[numResources];
        if (firstResource < 0)
            firstResource = 0;
        String lblName = ctx.getString(R.string.lbl_name);
        txtWithBorder(plusMinusSize, 0, listWidth, listY, Color.argb(255, 215,
                215, 215), Color.BLACK, txtSize, 5, margin, lblName, 0, TEXTIN,
                RESIZE, canvas);
        for (int cntRec = (int) firstResource; cntRec < firstResource
                + maxResources && cntRec < numResources; cntRec++) {
            ResourceToDraw resToDraw = resources.get(cntRec);
            // first and last use the absolute index, not the visible one. A scrolled list
            // therefore keeps the connector shape of its real position.
            boolean first = (cntRec == 0), last = (resources.size() == cntRec + 1);
            int clrFondo = Color.argb(255, 215, 215, 215);
            if (cntRes % 2 == 0)
                clrFondo = Color.argb(255, 240, 240, 240);
            int dy = y + (txtSize + dblMargin) * cntRes;
            rectResources[cntRec] = new Rect(0, listY + dy, width, listY + dy + txtSize + dblMargin);
            String sName = resToDraw.getName();
            x = plusMinusSize;
            // A collapsed resource that has tasks gets a "+" and an expanded one gets a "-". Rows
            // without tasks get only the dotted connector, with no box.
            if (resToDraw.getTasks().size() > 0) {
                boolean bExpandido = false;
                if (!resToDraw.isExpand()) {
                    bExpandido = true;
                    }
                    drawPlus(listY + dy, txtSize, bExpandido, true, first, last,
                            cntRec, canvas);
                } else {
                    drawPlus(listY + dy, txtSize, false, false, first, last, cntRec,
                            canvas);
                }
            int nmarg = 3;
            // Task rows are indented by two text heights so they sit under their resource.
            if (resToDraw.isTask()) {
                nmarg += txtSize *2;
            }
            txtWithBorder(x, listY + dy, listWidth, txtSize + dblMargin,
                    clrFondo, Color.BLACK, txtSize, nmarg, margin, sName, 0,
                    TEXTIN, RESIZE, canvas);
            for (ResourcePart part : resToDraw.getParts()){
                Date dFirst = new Date(), dLast = new Date();
                dFirst.setTime(part.getStart().getTime());
                dLast.setTime(part.getEnd().getTime());
                // Parts that end before the first visible day are skipped. A part that starts
                // before it is cut to begin at that day, and its length is counted from there.
                if (!dLast.before(cFirstDate)) {
                    //  Calculo la distancia a la fecha de inicio del recurso
                    int firstDay = DateUtil.daysBetween(cFirstDate, dFirst) - 1;
                    //  Si se dibuja un trozo que estaba cortado por el inicio
                    if (firstDay <= 0) {
                        firstDay = 0;
                        dFirst.setTime(cFirstDate.getTime());
                    }
                    // Days become pixels inside the chart. With zoomLevel 10 and ganttX 300, a
                    // firstDay of 4 puts the bar at x = 340.
                    firstDay = firstDay * zoomLevel;
                    firstDay = firstDay + ganttX;
                    //  Calculo la distancia entre fecha de inicio y fin del recurso
                    int dias = DateUtil.daysBetween(dFirst, dLast);
                    //  Muestro el grafico
                    int longGrafico = dias * zoomLevel;
                    String textoPorcentaje = String.valueOf(part.getLoad()) + "%";
                    // Exactly 100 % load is drawn blue, under 100 % green and over 100 % red.
                    // Alpha 153 keeps the background shading visible through the bar.
                    int color = Color.argb(153, 119, 119, 255);
                    if (part.getLoad() < 100){
                        color = Color.argb(153, 0, 255, 0);
                    }
                    else if (part.getLoad() > 100){
                        color = Color.argb(153, 255, 0, 0);
                    }
                    txtWithBorder(firstDay, listY + dy + margin / 2, longGrafico,
                            txtSize + margin / 2, color, Color.BLACK, txtSize,
                            3, 0, textoPorcentaje, 0, TEXTIN, RESIZE, canvas);
                }
            }
            // The fill is fully transparent, so only a border is drawn around the row across the
            // chart area.
            txtWithBorder(ganttX, listY + dy, ganttWidth, txtSize + dblMargin,
                    Color.argb(0, 255, 255, 255), Color.BLACK, txtSize, 3, 3,
                    "", 0, TEXTIN, NORESIZE, canvas);
            cntRes++;
        }
    }

    /**
     * Comprueba si una tarea es visible o esta escondida porque su recurso
     * padre esta contraido
     *
     * @param taskId    int Id de la tarea
     * @param tasksList listado de tareas del recurso padre
     * @return boolean True si es visible, false si esta escondida
     */
    private boolean isTaskVisible(int taskId, List<Task> tasksList) {
        boolean enc = false;
        for (int cnt = 0; cnt < firstResource + maxResources && cnt < numResources; cnt++) {
            Task tarea = tasksList.get(cnt);
            if (tarea.getId() == taskId) {
                enc = true;
                break;
            }
        }
        return enc;
    }

    /**
     * Metodo que se encarga de dibujar el grafico de fondo
     *
     * @param maxY    int Cordenada Y hasta donde se dibuja el grafico
     * @param canvas  Lienzo sobre el que se dibuja
     */
    protected void drawBackground(int maxY, Canvas canvas) {
        background.draw(canvas);
        // Pinto la cabecera temporal
        drawHeader(canvas);
        // Si el zoom es alto dibujo dias festivos
        if (zoomLevel > 4) {
            // Columns for non-working days are shaded only when each day is wider than 4 px. The
            // habiles entries are read in day order, one zoomLevel-wide column each, starting at
            // ganttX.
            fillHabiles();
            int cx = ganttX, cy = listY, w = zoomLevel, h = maxY;
            for (Boolean habil : habiles) {
                if (!habil) {
                    Paint paint = new Paint();
                    paint.setColor(Color.LTGRAY);
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawRect(cx, cy, cx + w, cy + h, paint);
                    paint.setColor(Color.BLACK);
                }
                cx = cx + w;
            }
        }
    }

    /**
     * Metodo que dibuja la cabeza
     *
     * @param canvas  Canvas
     */
    protected void drawHeader(Canvas canvas) {
        int firstMonth = 0;
        int h = listY / 2;
        int mg = margin / 2;
        int dblmg = mg * 2;

        // The header has two rows of listY / 2 each. Its font is clamped to 10–14 px and is not
        // scaled by density.
        int textSize = Math.min(Math.max(h - dblmg, 10), 14);
        // Pinto la cabecera superior, con los meses y las semanas
        calcDates(cFirstDate);
        int firstWeek = DateUtil.numWeek(cFirstDate);
        int lastWeek = DateUtil.numWeek(cLastDate);
        int lastWeekAux = lastWeek;
        int lastMonth = 0;
        int lastWeekYear = DateUtil.lastWeekOfYear(cLastDate);
        int lastMonthAux = lastMonth;
        // When the range crosses a year end, the week numbers wrap. Adding the weeks of the year
        // keeps the loop counting upward: with firstWeek 51, lastWeek 2 and 52 weeks it runs
        // 51..54.
        if (lastWeek < firstWeek) {
            lastWeekAux = lastWeekYear;
            lastWeekAux = lastWeekAux + lastWeek;
        }
        if (zoomLevel <= 8) {
            // Date.getMonth is zero-based, so 1 is added here. numDaysOfMonth is later given
            // RealMonth - 1 to get back to the zero-based value.
            firstMonth = cFirstDate.getMonth() + 1;
            lastMonth = cLastDate.getMonth() + 1;
            lastMonthAux = lastMonth;
            // A range that crosses a year end continues past month 12. Months above 12 take
            // cLastDate's year and are reduced by 12.
            if (lastMonth < firstMonth)
                lastMonthAux = lastMonthAux + 12;
        }
        int cx = ganttX, cy = 0, w, ultimodia = 0;
        boolean primer = true;
        if (zoomLevel <= 8) {
            for (int cnt = firstMonth; cnt <= lastMonthAux; cnt++) {
                int year = cFirstDate.getYear();
                int RealMonth = cnt;
                if (cnt > 12) {
                    year = cLastDate.getYear();
                    RealMonth = cnt - 12;
                }
                int dias = DateUtil.numDaysOfMonth(RealMonth - 1, year);
                if (primer) {
                    // The first month is drawn only from the first visible day. If it has 30 days,
                    // starts on day 20 and zoom is 5, it is (30 - 20 + 1) * 5 = 55 px wide.
                    w = (dias - cFirstDate.getDate() + 1) * zoomLevel;
                    primer = false;
                } else {
                    w = dias * zoomLevel;
                }
                // Date.getYear counts from 1900, so the label shows the years since 2000 followed
                // by the month number.
                String texto = (year + 1900 - 2000) + "/" + RealMonth;
                txtWithBorder(cx, cy, w, h, Color.LTGRAY, Color.BLACK,
                        textSize, 1, mg, texto, 0, TEXTIN, NORESIZE, canvas);
                cx = cx + w;
            }
        } else {
            long fechamilisec = cFirstDate.getTime();
            for (int cnt = firstWeek; cnt <= lastWeekAux; cnt++) {
                int ultimodia_aux;
                if (primer) {
                    // Sunday (0) is mapped to 7 so Monday is 1. The first week then spans 8 - day
                    // days, for example 5 days when the range starts on a Wednesday.
                    ultimodia_aux = cFirstDate.getDay();
                    if (ultimodia_aux == 0)
                        ultimodia_aux = 7;
                    ultimodia = 8 - ultimodia_aux;
                    w = ultimodia * zoomLevel;
                    primer = false;
                } else {
                    ultimodia = 1;
                    ultimodia_aux = 1;
                    w = 7 * zoomLevel;
                }
                String texto = DateUtil.getShortDate(fechamilisec);
                txtWithBorder(cx, cy, w, h, Color.LTGRAY, Color.BLACK,
                        textSize, 1, mg, texto, 0, TEXTIN, NORESIZE, canvas);
                cx = cx + w;
                // The first step moves to the next Monday; later steps move 7 days. The product
                // peaks at 7 * 86,400,000 ms, which still fits in an int.
                fechamilisec = fechamilisec
                        + ((8 - ultimodia_aux) * 24 * 60 * 60 * 1000);
            }
        }

        // Ahora ya con las semanas dibujadas pinto los dias
        cx = ganttX;
        cy = h;
        w = 7 * zoomLevel;
        Date dateAct = new Date();
        dateAct.setTime(cFirstDate.getTime());
        primer = true;
        if (zoomLevel <= 8) {
            for (int cnt = firstWeek; cnt <= lastWeekAux; cnt++) {
                if (primer) {
                    ultimodia = cFirstDate.getDay();
                    if (ultimodia == 0)
                        ultimodia = 7;
                    ultimodia = 8 - ultimodia;
                    w = ultimodia * zoomLevel;
                    dateAct = DateUtil.dateAddDays(dateAct, 8 - ultimodia);
                    primer = false;
                } else {
                    w = 7 * zoomLevel;
                    dateAct = DateUtil.dateAddDays(dateAct, 7);
                }
                int ncnt = cnt;
                // Wrapped week numbers are mapped back into the new year, for example 54 becomes 2
                // when the year has 52 weeks.
                if (cnt > lastWeekYear)
                    ncnt = cnt - lastWeekYear;
                txtWithBorder(cx, cy, w, h, Color.LTGRAY, Color.BLACK,
                        textSize, 1, mg, String.valueOf(ncnt), 0, TEXTIN,
                        RESIZE, canvas);
                cx = cx + w;
            }
        } else {
            long lStartDate = cFirstDate.getTime();
            long lEndDate = cLastDate.getTime();
            long tmpTime = lStartDate;
            while (tmpTime <= lEndDate) {
                String texto = "";
                w = zoomLevel;
                // At zoom above 13 each day shows its day of the month; from 9 to 13 it shows the
                // weekday name.
                if (zoomLevel > 13) {
                    Date tmpDate = new Date();
                    tmpDate.setTime(tmpTime);
                    texto = String.valueOf(tmpDate.getDate());
                } else {
                    texto = DateUtil.strDayOfWeek(tmpTime);
                }
                int colorLetra = Color.BLACK;
                Date tmpDate = new Date();
                tmpDate.setTime(tmpTime);
                // Without a default calendar, no day label is drawn in red.
                if (pr.getDefaultCalendar() != null){
                    if (!pr.getDefaultCalendar().isHabile(DateUtil.dateToStringStore(tmpDate), pr.isCountWeekends())){
                        colorLetra = Color.RED;
                    }
                }
                txtWithBorder(cx, cy, w, h, Color.LTGRAY, colorLetra, textSize,
                        1, mg, texto, 0, TEXTIN, RESIZE, canvas);
                cx = cx + w;
                tmpTime += 24 * 60 * 60 * 1000;
            }
        }
    }

    /**
     * Calcula la fecha que corresponde al ultimo punto del eje x
     *
     * @param dstart fecha de inicio
     */
    private void calcDates(Date dstart) {
    /* Calculo la fecha aplicando el numero de dias que caben */
        cFirstDate.setTime(dstart.getTime());
        // This is the number of whole days that fit in the chart; at 500 px and zoom 10 it is 50.
        // zoomLevel must not be zero here.
        numDays = ganttWidth / zoomLevel;
        cLastDate = new Date();
        cLastDate.setTime(cFirstDate.getTime());
        cLastDate = DateUtil.dateAddDays(cLastDate, numDays);
        // The visible start date, without the padding the constructor puts before it, and zoom are
        // written back to the project on every recalculation, so a rebuilt chart shows the same
        // days. drawHeader recalculates on every draw.
        pr.setStartDate(DateUtil.dateAddDays(cFirstDate, MAXZOOM - zoomLevel + 1));
        pr.setZoomLevel(zoomLevel);
    }

    /**
     * Añade dias a la fecha de inicio y recalcula las fechas
     *
     * @param numDays int numero de dias
     */
    private void addDays(int numDays) {
        cFirstDate = DateUtil.dateAddDays(cFirstDate, numDays);
        calcDates(cFirstDate);
    }

    /**
     * Metodo muestra un string con borde y con el alto del tamaño del rectangulo
     * pintado
     *
     * @param x          int Posicion x
     * @param y          int Posicion y
     * @param dx         int Longitud en x
     * @param dy         int Longitud en y
     * @param clrFondo   int Color del fondo
     * @param txtColor   int Color del texto
     * @param txtSize    int Tamaño del texto
     * @param mgx        int Margen en las x
     * @param mgy        int Margen en las y
     * @param texto      cadena a escribir
     * @param complete   escribe un rectangulo relleno con el tamaño entre
     *                   el 0 y el 100
     * @param out        Si el texto es de salida se escribe a un tamaño mas grande y fuera
     * @param resize recoloca y redimensiona el texto para que entre
     * @param canvas Canvas dibujo de fondo
     */
    private void txtWithBorder(int x, int y, int dx, int dy, int clrFondo,
                               int txtColor, int txtSize, int mgx, int mgy, String texto,
                               int complete, boolean out, boolean resize, Canvas canvas) {
        // The txtSize parameter hides the field. Only the out branch reads the view-wide size,
        // through this.txtSize.
        int movetxt = mgx;
        int dymgy = y + txtSize + mgy;
        // Fondo de donde se encuentra la entrada
        Paint paint = new Paint();
        paint.setTextSize(txtSize);
        paint.setAntiAlias(true);
        Rect rect = new Rect(x, y, x + dx, y + dy);
        Rect rect_mg = new Rect(x + mgx, y, x + dx - mgx, y + dy);
        paint.setColor(clrFondo);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(rect, paint);
        paint.setAlpha(255);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(rect, paint);
        if (complete > 0) {
            int w = dx * complete / 100;
            // The progress bar fills the middle half of the box height and complete percent of its
            // width.
            Rect rectcomplete = new Rect(x, (dy / 4) + y, x + w, (dy / 4) * 3 + y);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(rectcomplete, paint);
            paint.setStyle(Paint.Style.STROKE);
        }
        // Si el texto es externo escribe fuera de la barra y mas grande
        if (out) {
            movetxt -= mgx;
            movetxt += (this.txtSize * 2) + dx;
        }
        // Añado el texto
        Rect bounds = new Rect();
        int ltexto = texto.length();
        boolean cabe = false;
        if (ltexto > 0) {
            if (!out) {
                if (!resize) {
                    // Si no permito redimensionar cojo caracteres del final
                    // hasta que quepa el resto en la barra
                    while ((!cabe) && (ltexto > 0)) {
                        // Without resizing, characters are dropped from the end until the text
                        // fits between the side margins. The rest is centred. If nothing fits, an
                        // empty string is drawn.
                        paint.getTextBounds(texto, 0, ltexto, bounds);
                        if (bounds.width() <= rect_mg.width()) {
                            movetxt = ((rect_mg.width() - bounds.width()) / 2)
                                    + mgx;
                            cabe = true;
                        } else {
                            ltexto--;
                        }
                    }
                } else {
                    // En caso contrario se redimensiona el texto a tamaño mas
                    // pequeño
                    // hasta que se ajuste al alto
                    while ((!cabe) && (txtSize >= 7)) {
                        // With resizing, the font shrinks one pixel at a time and can stop at 6 px
                        // while still too wide. The baseline stays where the original size put it.
                        paint.setTextSize(txtSize);
                        paint.getTextBounds(texto, 0, ltexto, bounds);
                        if (bounds.width() < rect_mg.width()) {
                            cabe = true;
                        } else {
                            txtSize--;
                        }
                    }
                }
            } else {
                // External text grows by a quarter of the box height and is drawn to the right of
                // the box.
                txtSize += dy / 4;
                dymgy = txtSize / 2 + y + txtSize / 4;
            }
            paint.setColor(txtColor);
            canvas.drawText(texto.substring(0, ltexto), x + movetxt, dymgy,
                    paint);
        }
    }

    /**
     * Dibuja un plus pequen&#771;o dentro de una caja o un menos si es expandido
     *
     * @param y     int Posicion superior horizaontal
     * @param txtSize   int Tamaño de la letra de dibujo
     * @param more  Dibuja un signo + si esta colapsado
     * @param show  Boolean Decide si mostrar no el recuadro del signo mas
     * @param first Primer elemento (Decide como dibujar el borde de la union)
     * @param last  Ultimo elemento (Decide como dibujar el borde de la union)
     * @param index posicion del recurso
     * @param canvas Canvas
     */
    protected void drawPlus(int y, int txtSize, boolean more, boolean show,
                            boolean first, boolean last, int index, Canvas canvas) {
        Paint paint = new Paint();
        paint.setTextSize(txtSize);
        int plusMinusSizeHalf = plusMinusSize / 2;
        int plusMinusSizeFourth = plusMinusSize / 4;
        // El recuadro externo que cubre todo el espacio reservado a +/-
        Rect rectTotal = new Rect(0, y, plusMinusSize, plusMinusSize + y);
        // El recuadro interno donde estara el signo + o -
        Rect rectPlus = new Rect(plusMinusSizeFourth, plusMinusSizeFourth + y,
                plusMinusSizeFourth + plusMinusSizeHalf, plusMinusSizeFourth
                + plusMinusSizeHalf + y);
        paint.setAlpha(255);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        PathEffect effect = new DashPathEffect(new float[]{1, 2}, 0);
        paint.setPathEffect(effect);
        Path path;
        path = new Path();
        // The dotted connector depends on position. A lone row gets a stub to the right. The first
        // row runs from its centre down. The last row runs from the top to its centre. Middle rows
        // run the full height with a branch to the right.
        if (first && last) {
            path.moveTo(plusMinusSizeHalf, y + plusMinusSizeHalf);
            path.rLineTo(plusMinusSizeHalf, 0);

        } else if (first) {
            path.moveTo(plusMinusSizeHalf + plusMinusSizeHalf, y
                    + plusMinusSizeHalf);
            path.rLineTo(0 - plusMinusSizeHalf, 0);
            path.rLineTo(0, plusMinusSizeHalf);

        } else if (last) {
            path.moveTo(plusMinusSizeHalf, y);
            path.rLineTo(0, plusMinusSizeHalf);
            path.rLineTo(plusMinusSizeHalf, 0);

        } else {
            path.moveTo(plusMinusSizeHalf, y);
            path.rLineTo(0, plusMinusSize);
            path.rLineTo(0, 0 - plusMinusSizeHalf);
            path.rLineTo(plusMinusSizeHalf, 0);
        }
        canvas.drawPath(path, paint);
        paint.setPathEffect(null);
        if (show) {
            // Dibujo un recuadro con borde para el + o -
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawRect(rectPlus, paint);
            paint.setAlpha(255);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(rectPlus, paint);
            // Hago el signo + y el -
            String plusminus = "+";
            // The sign offsets are constant pixel values and are not scaled by density.
            int fix = 4, fiy = 6;
            if (!more) {
                plusminus = "-";
                fix = 5;
                fiy = 4;
            }
            canvas.drawText(plusminus, plusMinusSizeFourth + fix,
                    y + plusMinusSizeHalf + fiy, paint);
        }
        // The whole square is the touch target, whether or not a sign box is drawn.
        plusMinus[index] = rectTotal;
    }

    /**
     * Rellena el array de datos de habiles y inhabiles
     */
    private void fillHabiles() {
        habiles.clear();
        int porDia = width;
        if (height > width)
            porDia = height;
        porDia = porDia / zoomLevel;
        Date dia = cFirstDate;
        int cnt = 0;
        // One entry is added per day, from cFirstDate up to but not including cLastDate, in column
        // order. Without a calendar, only Saturday and Sunday count as non-working.
        while (dia.before(cLastDate)) {
            if (pr.getDefaultCalendar() != null) {
                habiles.add(cnt, pr.getDefaultCalendar().isHabile(dia, pr.isCountWeekends()));
            } else {
                // Date.getDay(): 0 es domingo y 6 es sabado
                if ((dia.getDay() == 6)
                        || (dia.getDay() == 0)) {
                    habiles.add(cnt, false);
                } else {
                    habiles.add(cnt, true);
                }
            }
            cnt++;
            dia = DateUtil.dateAddDays(dia, 1);
        }
    }

    /**
     * Handles tap, toggle and drag gestures. It always consumes the event.
     */
    public boolean singleTouchEvent(final MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            boolean bPlusMinus = false;
            // Only toggle boxes from the first visible row onward are tested on press.
            for (int cnt = (int) firstResource; cnt < numResources; cnt++) {
                if (plusMinus[cnt] != null) {
                    if (plusMinus[cnt].contains((int) event.getX(),
                            (int) event.getY())) {
                        plusMinusPush[cnt] = true;
                        bPlusMinus = true;
                    } else {
                        plusMinusPush[cnt] = false;
                    }
                } else {
                    plusMinusPush[cnt] = false;
                }
            }
            // A press outside every toggle box records the side it started on and its position.
            // Later moves pan or zoom according to that side.
            if (bPlusMinus == false) {
                //  Compruebo de que lado esta pulsado
                if (event.getX() < ganttX) {
                    listPush = true;
                } else {
                    graphPush = true;
                }
                lastX = event.getX();
                lastY = event.getY();
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            boolean bPlusMinus = false;
            for (int cnt = 0; cnt < numResources; cnt++) {
                // Releasing toggles every row whose box was pressed, then redraws.
                if (plusMinusPush[cnt]) {
                    bPlusMinus = true;
                    ResourceToDraw resourcetodraw = resources.get(cnt);
                    if (resourcetodraw.isExpand()) {
                        resourcetodraw.setExpand(false);
                    } else {
                        resourcetodraw.setExpand(true);
                    }
                }
            }
            if (!bPlusMinus) {
                if (listPush)
                    listPush = false;
                else if (graphPush)
                    graphPush = false;
            }
            invalidate();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float newX = event.getX();
            float newY = event.getY();
            // Moves are acted on only while both the previous and the new point lie right of the
            // toggle column and below the header.
            if ((lastX > plusMinusSize) && (newX > plusMinusSize)
                    && (lastY > listY) && (newY > listY)) {
                float despX = newX - lastX;
                float despY = newY - lastY;
                lastX = newX;
                lastY = newY;
                // The axis with the larger movement decides the action.
                boolean moveY = (Math.abs(despY) > Math.abs(despX));
                if (listPush) {
                    if (moveY) {
                        // Calculo el zoom en funcion del movimiento vertical de
                        // la mitad
                        // derecha. Para calcular el maximo ocupo todo el alto
                        float por = despY / (height / 60);
                        // One zoom step takes height / 60 px of vertical drag, for example 20 px
                        // at a height of 1200; the part of a move short of a whole step stays in
                        // lastY for the next one. The result is kept between MINZOOM and MAXZOOM.
                        zoomLevel += (int) por;
                        lastY -= (por - (int) por) * (height / 60);
                        zoomLevel = Math.min(MAXZOOM, zoomLevel);
                        zoomLevel = Math.max(MINZOOM, zoomLevel);
                        invalidate();
                    } else {
                        // A horizontal drag on the list side resizes the list to between 30 % and
                        // 70 % of the view width.
                        int maxListWidth = (int) (width * 0.7);
                        int minListWidth = (int) (width * 0.3);
                        listWidth = (int) Math.max(minListWidth, listWidth
                                + despX);
                        listWidth = Math.min(maxListWidth, listWidth);
                        invalidate();
                    }
                } else if (graphPush) {
                    if (moveY) {
                        // Rows scroll by one for each height / txtSize pixels dragged, for example
                        // 1200 / 24 = 50 px. firstResource is a float so small drags accumulate.
                        float fil = height / txtSize;
                        if (despY > 0) {
                            if (firstResource > 0) {
                                firstResource = firstResource - Math.abs(despY) / fil;
                                invalidate();
                            }
                        } else {
                            // Dragging up scrolls forward only while at least maxResources - 2
                            // rows remain from the first visible one.
                            if ((numResources - (int) firstResource) >= maxResources - 2) {
                                firstResource = firstResource + Math.abs(despY) / fil;
                                invalidate();
                            }
                        }
                    } else {
                        // Dragging right moves back in time. The day count is truncated per event,
                        // so a move shorter than zoomLevel pixels shifts nothing.
                        int dias = (int) (0 - (despX / zoomLevel));
                        addDays(dias);
                        invalidate();
                    }
                }
            }
        }
        return true;
    }

    Handler handler = new Handler();

    Runnable mLongPressed = new Runnable() {
        public void run() {
            longPressEvent(lpe);
        }
    };

    MotionEvent lpe;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A long press fires 1000 ms after the press unless a release comes first. Moves do not
        // cancel it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lpe = MotionEvent.obtain(event);
            handler.postDelayed(mLongPressed, 1000);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            lpe = event;
            handler.removeCallbacks(mLongPressed);
        }

        return singleTouchEvent(event);
    }

    /**
     * Sums the top offsets of this view and its parents up to the root view.
     */
    private int getRelativeTop(View myView) {
        if (myView.getParent() == myView.getRootView())
            return myView.getTop();
        else
            return myView.getTop() + getRelativeTop((View) myView.getParent());
    }

    /**
     * Opens the resource screen for the resource row under a long press. Task rows are ignored.
     */
    public void longPressEvent(MotionEvent e) {
        int y = (int) e.getY();

        //  Capturo los click sobre las tareas
        for (int cnt = (int) firstResource; cnt < numResources; cnt++) {
            if (rectResources[cnt] != null) {
                if (rectResources[cnt].contains((int) e.getX(), y)) {
                    ResourceToDraw resToDraw = resources.get(cnt);
                    if (resToDraw.isTask()) {
                        return;
                    }
                    Resource selectedResource = pr.getResourceById(resToDraw.getId());
                    Bundle b = selectedResource.toBundle();
                    // The extra "source" is sent as 0.
                    b.putInt("source", 0);
                    Intent intent = new Intent(ctx, ResourceTabsActivity.class);
                    intent.putExtras(b);
                    ctx.startActivity(intent);
                }
            }
        }
    }
}
