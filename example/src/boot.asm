; Entry of the kernel: sets up a stack, calls kmain and halts when it returns.
bits 64
global start
extern kmain

section .bss
	resb 4096
stack:

section .text
start:
	mov rsp, stack
	call kmain
.halt:
	hlt
	jmp .halt

section .note.GNU-stack noalloc noexec nowrite progbits
