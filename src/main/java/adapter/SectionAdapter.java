package adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 섹션을 가진 어댑터 클래스 {@link SectionAdapter}는 {@link RecyclerView.Adapter} 을 확장한 클래스이다.
 * <p/>
 *
 * @param <H> 추상 {@link RecyclerView.ViewHolder} 을 확장된 섹션 헤더를 표시하기 위한 홀더 객체
 * @param <VH> 추상 {@link RecyclerView.ViewHolder} 을 확장된  어댑터와 사용되는 기본 섹션 뷰홀더 객체
 * @param <F> 추상 {@link RecyclerView.ViewHolder} 을 확장된 섹션 푸터를 표시하기 위한 홀더 객체
 * @see RecyclerView.Adapter
 */
public abstract class SectionAdapter<H extends RecyclerView.ViewHolder, VH extends RecyclerView.ViewHolder, F extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // private values
    private int[] sectionIndices = null;
    /**
     * Parallel arrays indexed by adapter position, with one entry per header, item and footer.
     * They stay null until the first rebuild.
     */
    private int[] itemIndices = null;
    private boolean[] headerFlags = null;
    private boolean[] footerFlags = null;
    private int itemCount = 0;

    // private methods
    private void allocateData(int length) {
        sectionIndices = new int[length];
        itemIndices = new int[length];
        headerFlags = new boolean[length];
        footerFlags = new boolean[length];
    }


    /**
     * Each section contributes its items, one header and an optional footer. For sections of 2 and
     * 0 items with a footer only on the first, the count is (2+1+1)+(0+1) = 5.
     */
    private int countAdapterItems() {
        int numItems = 0;
        int numSections = getSectionCount();

        for (int s = 0; s < numSections; ++s) {
            numItems += (getSectionItemCount(s) + (hasFooter(
                    s) ? 1 : 0) + 1);	// last part is due to section header
        }

        return numItems;
    }

    /**
     * Must visit positions in the same header, items, footer order and count as countAdapterItems,
     * or writes overrun the arrays or leave entries unset.
     */
    private void buildMapping() {
        int numSections = getSectionCount();
        int index = 0;
        for (int s = 0; s < numSections; ++s) {
            // Headers and footers store 0 as their row index.
            setMappedValues(index, true, false, s, 0);
            index++;
            // getSectionItemCount is called on every iteration and must return the same value it
            // gave during counting.
            for (int i = 0; i < getSectionItemCount(s); ++i) {
                setMappedValues(index, false, false, s, i);
                index++;
            }

            if (hasFooter(s)) {
                setMappedValues(index, false, true, s, 0);
                index++;
            }
        }
    }

    private void setMappedValues(
            int itemIndex,
            boolean isSectionHeader,
            boolean isSectionFooter,
            int sectionIndex,
            int itemOrSectionIndex) {
        headerFlags[itemIndex] = isSectionHeader;
        footerFlags[itemIndex] = isSectionFooter;
        sectionIndices[itemIndex] = sectionIndex;
        itemIndices[itemIndex] = itemOrSectionIndex;
    }

    //--------------------------------------
    // abstract methods

    /**
     * 해당 <code>section</code> 의 항목 수를 알려주어야 한다.
     */
    protected abstract int getSectionItemCount(int section);

    /**
     * 섹션의 갯수를 알려주어야 한다.
     */
    protected abstract int getSectionCount();

    /**
     * Abstract method to determine if a footer should be placed at the end of a section
     */
    protected abstract boolean hasFooter(int index);

    /**
     * 섹션 내 행의 뷰 타입을 리턴한다. 기본값은 {@link #VIEW_TYPE_ITEM}이다.
     * <p/>
     * 다음 값은 사용할 수 없다. {@link #HEADER_VIEW_TYPE VIEW_TYPE_HEADER},
     * {@link #FOOTER_VIEW_TYPE VIEW_TYPE_FOOTER}
     *
     * @param section - 섹션 번호
     * @param row - 현재 섹션 내의 뷰타입을 출력할  행의 번호
     */
    protected int getRowViewType(int section, int row) {
        // Must not return HEADER_VIEW_TYPE or FOOTER_VIEW_TYPE, because onCreateViewHolder would
        // then build a header or footer holder for a row.
        return VIEW_TYPE_ITEM;
    }

    /**
     * 해당 섹션 헤더의 뷰 타입을 리턴 할 수 있다. The
     * default is {@link #HEADER_VIEW_TYPE}.
     *
     * @param section - 섹션 번호
     * @return type
     */
    protected int getHeaderViewType(int section) {
        // A different header type also needs isHeaderViewType overridden, otherwise
        // onCreateViewHolder sends it to onCreateItemViewHolder. The same applies to footers.
        return HEADER_VIEW_TYPE;
    }

    /**
     * 해당 섹션 푸터의 뷰 타입을 리턴 할 수 있다. The
     * default는 {@link #FOOTER_VIEW_TYPE}.
     *
     * @param section - section number
     * @return type
     */
    protected int getFooterViewType(int section) {
        return FOOTER_VIEW_TYPE;
    }

    /**
     * 섹션 내 행에 대한 뷰홀더를 만들 수 있도록 하부 클래스로 구현하라. viewType
     * 매개변수는 {@link #getRowViewType}가 리턴한 값이다.
     *
     * @param parent The ViewGroup into which the new View will be added after it is bound to
     * an adapter position.
     * @param viewType The view type of the new View.
     */
    protected abstract VH onCreateItemViewHolder(ViewGroup parent, int viewType);

    /**
     * 섹션 헤더에 대한 뷰홀더를 만들 수 있도록 하부 클래스로 구현하라. viewType
     * 매개변수는 {@link #getHeaderViewType}가 리턴한 값이다.
     *
     * @param parent The ViewGroup into which the new View will be added after it is bound to
     * an adapter position.
     * @param viewType The view type of the new View.
     */
    protected abstract H onCreateHeaderViewHolder(ViewGroup parent, int viewType);

    /**
     * 섹션 푸터에 대한 뷰홀더를 만들 수 있도록 하부 클래스로 구현하라. viewType
     * 매개변수는 {@link #getFooterViewType}가 리턴한 값이다.
     *
     * @param parent The ViewGroup into which the new View will be added after it is bound to
     * an adapter position.
     * @param viewType The view type of the new View.
     */
    protected abstract F onCreateFooterViewHolder(ViewGroup parent, int viewType);

    /**
     * {@link RecyclerView.Adapter#onBindViewHolder RecyclerView.Adapter.onBindViewHolder(RecyclerView.ViewHolder, int)}.
     * <p/>
     * 목록의 지정된 위치에 데이터를 표시하기 위해 자식 클래스는 주어진 홀더의 콘텐츠를 업데이트해야 한다.
     *
     * @param holder {@link RecyclerView.ViewHolder} 행단위의 내용을 업데이트 하라.
     * @param section 섹션 번호
     * @param row 섹션 내 행 번호
     */
    protected abstract void onBindItemViewHolder(VH holder, int section, int row);

    /**
     * {@link RecyclerView.Adapter#onBindViewHolder RecyclerView.Adapter.onBindViewHolder(RecyclerView.ViewHolder, int)}.
     * <p/>
     * 목록의 지정된 위치에 데이터를 표시하기 위해 자식 클래스는 주어진 헤더 홀더의 콘텐츠를 업데이트해야 한다.
     *
     * @param holder {@link RecyclerView.ViewHolder} 행단위의 내용을 업데이트 하라.
     * @param section 전달되는 섹션 번호
     */
    protected abstract void onBindHeaderViewHolder(H holder, int section);

    /**
     * {@link RecyclerView.Adapter#onBindViewHolder RecyclerView.Adapter.onBindViewHolder(RecyclerView.ViewHolder, int)}.
     * <p/>
     * 목록의 지정된 위치에 데이터를 표시하기 위해 자식 클래스는 주어진 푸터 홀더의 콘텐츠를 업데이트해야 한다.
     *
     * @param holder {@link RecyclerView.ViewHolder} 행단위의 내용을 업데이트 하라.
     * @param section 전달되는 섹션 번호
     */
    protected abstract void onBindFooterViewHolder(F holder, int section);

    // final Fields

    /**
     * 특정 뷰타입을 가진 섹션 내 행 뷰 타입
     */
    public static final int ROW_VIEW_TYPE = -3;

    /**
     * 특정 뷰타입을 가진 섹션 헤더 뷰 타입
     */
    public static final int HEADER_VIEW_TYPE = -1;

    /**
     * 특정 뷰타입을 가진 섹션 푸터 뷰 타입
     */
    public static final int FOOTER_VIEW_TYPE = -2;

    /**
     * 특정 뷰타입을 가진 섹션 내 행 뷰 타입
     */
    public static final int VIEW_TYPE_ITEM = ROW_VIEW_TYPE;

    /**
     * 특정 뷰타입을 가진 섹션 헤더 뷰 타입
     */
    public static final int VIEW_TYPE_HEADER = HEADER_VIEW_TYPE;

    /**
     * 특정 뷰타입을 가진 섹션 푸터 뷰 타입
     */
    public static final int VIEW_TYPE_FOOTER = FOOTER_VIEW_TYPE;

    //--------------------------------------
    // public methods

    /**
     * 항목 수와 위치별 섹션/행 mapping value 를 다시 만든다. 데이터가 변경되면 호출해야 한다.
     */
    public void rebuild() {
        // Counts before allocating, then replaces the arrays rather than resizing them. itemCount
        // changes only here, so getItemCount is 0 until the first rebuild.
        int numDataPoints = countAdapterItems();
        this.itemCount = numDataPoints;
        allocateData(numDataPoints);
        buildMapping();
    }

    public boolean isHeader(int position) {
        if (headerFlags == null) {
            rebuild();
        }
        // A position outside 0..itemCount-1 throws ArrayIndexOutOfBoundsException.
        return headerFlags[position];
    }

    public boolean isFooter(int position) {
        if (footerFlags == null) {
            rebuild();
        }
        return footerFlags[position];
    }

    /**
     * 리턴 값은 {@link #HEADER_VIEW_TYPE}일 경우 TRUE를 리턴한다.
     */
    protected boolean isHeaderViewType(int viewType) {
        return viewType == HEADER_VIEW_TYPE;
    }

    /**
     * 만일 viewType 파라미터의 값이 {@link #FOOTER_VIEW_TYPE}일 경우 {@code TRUE} 를 리턴한다.
     *
     * @param viewType - 뷰 타입 값
     */
    protected boolean isFooterViewType(int viewType) {
        return viewType == FOOTER_VIEW_TYPE;
    }

    @Override
    public int getItemCount() {
        return this.itemCount;
    }

    /**
     * <code>position</code> 이 섹션 헤더 위치이면 {@link #getHeaderViewType}, 섹션 푸터 위치이면
     * {@link #getFooterViewType}, 그 외에는 {@link #getRowViewType} 의 값을 리턴한다.
     */
    @Override
    public int getItemViewType(int position) {
        // lazily rebuild if necessory
        if (sectionIndices == null) {
            rebuild();
        }

        int section = sectionIndices[position];
        int row = itemIndices[position];

        int viewType = VIEW_TYPE_ITEM;
        // The header check comes first, so a position is treated as a header before a footer.
        if (isHeader(position)) {
            viewType = getHeaderViewType(section);
        } else if (isFooter(position)) {
            viewType = getFooterViewType(section);
        } else {
            viewType = getRowViewType(section, row);
        }

        return viewType;
    }

    /**
     * 리사이클러뷰에 연결될 때 mapping value 를 다시 만든다.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        //this should already be done by recycler view? but hey
        rebuild();
    }

    /**
     *
     * @param holder The ViewHolder which should be updated to represent the contents of the
     * item at the given position in the data set.
     * @param position The position of the item within the adapter's data set.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Unlike getItemViewType, this does not rebuild, so the mapping must already exist.
        int section = sectionIndices[position];
        int row = itemIndices[position];

        if (isHeader(position)) {
            // Unchecked cast: the holder must be the one created for this position's view type.
            H headerHolder = (H) holder;
            onBindHeaderViewHolder(headerHolder, section);
        } else if (isFooter(position)) {
            F footerHolder = (F) holder;
            onBindFooterViewHolder(footerHolder, section);
        } else {
            VH cellHolder = (VH) holder;
            onBindItemViewHolder(cellHolder, section, row);
        }

    }

    /**
     * {@link RecyclerView.Adapter#onCreateViewHolder(ViewGroup, int) RecyclerView.Adapter.onCreateViewHolder(ViewGroup, int)}.
     * <p/>
     * The create{Header|Footer|Item}ViewHolder(...) 메소드는 오버라이딩해서 각각의
     * 객체를 생성해 주어야 한다.
     *
     * @param parent The ViewGroup into which the new View will be added after it is bound to
     * an adapter position.
     * @param viewType The view type of the new View.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Routing depends only on these view type values, so row types must stay distinct from the
        // header and footer values.
        return isHeaderViewType(viewType) ? onCreateHeaderViewHolder(parent, viewType)
                                          : isFooterViewType(viewType)
                                            ? onCreateFooterViewHolder(parent, viewType)
                                            : onCreateItemViewHolder(parent, viewType);
    }

}
