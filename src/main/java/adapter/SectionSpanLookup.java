package adapter;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * 섹션 클래스와 GridLayoutManager 에서 {@link adapter.SectionSpanLookup} 헤더와 푸터 함수를 구현하기
 * 위한 클래스이다.
 */
public class SectionSpanLookup extends GridLayoutManager.SpanSizeLookup {

    protected SectionAdapter<?, ?, ?> adapter = null;
    protected GridLayoutManager layoutManager = null;

    /**
     * SectionSpan 을 확장하는 객체는 {@link SectionAdapter} {@link GridLayoutManager}이 반드시
     * 있어야 한다.
     *
     * @param adapter the section adapter to use
     * @param layoutManager the layout manager to span
     */
    public SectionSpanLookup(SectionAdapter<?, ?, ?> adapter, GridLayoutManager layoutManager) {
        super();
        this.adapter = adapter;
        this.layoutManager = layoutManager;
    }

    /**
     *
     * @param position the position in the adapter
     * @return 헤더와 푸터는 {@linkplain #layoutManager 전체 스팬 수}를, 그 외 항목은 1을 리턴한다.
     */
    @Override
    public int getSpanSize(int position) {
        int span = 1;
        // isHeader may trigger the adapter's lazy rebuild on the first call.
        if (adapter.isHeader(position) || adapter.isFooter(position)) {
            // Headers and footers take the full row of the grid, and items take one column.
            span = layoutManager.getSpanCount();
        }
        return span;
    }
}
